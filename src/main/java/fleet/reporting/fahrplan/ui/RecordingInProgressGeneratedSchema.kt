/*
 * Entity factory that makes RecordingInProgressGeneratedImpl objects for given entity ids, passing
 * itself as their schema.
 */
package fleet.reporting.fahrplan.ui

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

internal class RecordingInProgressGeneratedSchema : EntityFactory {
  override fun create(eid: Int, initialized: Boolean): Entity = RecordingInProgressGeneratedImpl(eid, initialized, this)
}
