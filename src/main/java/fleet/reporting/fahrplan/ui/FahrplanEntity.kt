/*
 * Declares the stored state of a Fahrplan view: load result or IO error, source file, last loaded
 * hash, current node, pending navigation command and collapsed nodes.
 */
package fleet.reporting.fahrplan.ui

import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.Many
import fleet.api.IOError
import fleet.api.RpcResult
import fleet.common.fs.BinaryFileEntity
import fleet.rpc.core.Blob

interface FahrplanEntity : LegacyEntity {

  var fahrplan: RpcResult<Fahrplan, IOError>?

  @CascadeDeleteBy
  var fileEntity: BinaryFileEntity

  var lastLoadedHash: Blob?

  var currentLocation: Fahrplan.NodeId?

  var navigationCommand: NavigationCommand?

  @Many
  var collapsedNodes: Set<Fahrplan.NodeId>
}
