/*
 * Concrete RecordingInProgress entity built by its schema factory, which passes itself in and
 * stays readable through entitySchema.
 */
package fleet.reporting.fahrplan.ui

internal class RecordingInProgressGeneratedImpl(
  eid: Int,
  initialized: Boolean,
  entitySchema: RecordingInProgressGeneratedSchema
) : com.jetbrains.rhizomedb.impl.BaseEntity(eid, RecordingInProgress::class, initialized), RecordingInProgress {
  var entitySchema: RecordingInProgressGeneratedSchema = entitySchema
    private set
}
