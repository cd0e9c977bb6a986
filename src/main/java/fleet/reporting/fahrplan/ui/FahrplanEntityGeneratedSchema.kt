/*
 * Holds the six attribute ids found at registration and builds entity instances from them.
 */
package fleet.reporting.fahrplan.ui

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

class FahrplanEntityGeneratedSchema(
  val collapsedNodesAttr: Long,
  val currentLocationAttr: Long,
  val fahrplanAttr: Long,
  val fileEntityAttr: Long,
  val lastLoadedHashAttr: Long,
  val navigationCommandAttr: Long,
) : EntityFactory {

  /**
   * Every instance receives this same schema object.
   */
  override fun create(eid: Int, initialized: Boolean): Entity =
    FahrplanEntityGeneratedImpl(eid, initialized, this)
}
