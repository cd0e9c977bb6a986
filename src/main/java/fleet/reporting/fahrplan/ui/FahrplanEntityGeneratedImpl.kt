/*
 * Implements FahrplanEntity by turning each property read into an RTget and each write into an
 * RTset on this entity, keyed by the attribute ids held in the schema object passed in. Reads cast
 * the untyped result back to the declared type. For the generic properties, that cast checks only
 * the outer class.
 */
package fleet.reporting.fahrplan.ui

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset
import fleet.api.IOError
import fleet.api.RpcResult
import fleet.common.fs.BinaryFileEntity
import fleet.rpc.core.Blob

/**
 * entitySchema supplies the attribute ids, while eid and initialized go unchanged to BaseEntity
 * together with FahrplanEntity as the entity class.
 */
class FahrplanEntityGeneratedImpl(
  eid: Int,
  initialized: Boolean,
  val entitySchema: FahrplanEntityGeneratedSchema,
) : BaseEntity(eid, FahrplanEntity::class, initialized), FahrplanEntity {

  /**
   * Unchecked: only Set is verified, not its NodeId elements.
   */
  @Suppress("UNCHECKED_CAST")
  override var collapsedNodes: Set<Fahrplan.NodeId>
    get() = RTget(thisTyped(), entitySchema.collapsedNodesAttr) as Set<Fahrplan.NodeId>
    set(value) {
      RTset(thisTyped(), entitySchema.collapsedNodesAttr, value)
    }

  override var currentLocation: Fahrplan.NodeId?
    get() = RTget(thisTyped(), entitySchema.currentLocationAttr) as Fahrplan.NodeId?
    set(value) {
      RTset(thisTyped(), entitySchema.currentLocationAttr, value)
    }

  @Suppress("UNCHECKED_CAST")
  override var fahrplan: RpcResult<Fahrplan, IOError>?
    get() = RTget(thisTyped(), entitySchema.fahrplanAttr) as RpcResult<Fahrplan, IOError>?
    set(value) {
      RTset(thisTyped(), entitySchema.fahrplanAttr, value)
    }

  override var fileEntity: BinaryFileEntity
    get() = RTget(thisTyped(), entitySchema.fileEntityAttr) as BinaryFileEntity
    set(value) {
      RTset(thisTyped(), entitySchema.fileEntityAttr, value)
    }

  override var lastLoadedHash: Blob?
    get() = RTget(thisTyped(), entitySchema.lastLoadedHashAttr) as Blob?
    set(value) {
      RTset(thisTyped(), entitySchema.lastLoadedHashAttr, value)
    }

  override var navigationCommand: NavigationCommand?
    get() = RTget(thisTyped(), entitySchema.navigationCommandAttr) as NavigationCommand?
    set(value) {
      RTset(thisTyped(), entitySchema.navigationCommandAttr, value)
    }
}
