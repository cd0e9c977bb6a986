/*
 * Declares a database entity type whose single instance, or null when absent, is read through
 * current.
 */
package fleet.reporting.fahrplan.ui

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.singletonOrNull

internal interface RecordingInProgress : LegacyEntity {
  companion object {
    val current: RecordingInProgress? get() = singletonOrNull()
  }
}
