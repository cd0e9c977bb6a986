/*
 * Registers the RecordingInProgress entity type with a schema builder and returns the factory that
 * creates its instances.
 */
package fleet.reporting.fahrplan.ui

import com.jetbrains.rhizomedb.impl.RTsuperclass

internal object RecordingInProgressGeneratedRegistrar : com.jetbrains.rhizomedb.impl.SchemaRegistrar {
  override fun com.jetbrains.rhizomedb.impl.SchemaBuilder.registerSchema(): com.jetbrains.rhizomedb.impl.EntityFactory {
    // Both supertypes are declared before the factory is handed back.
    RTsuperclass<com.jetbrains.rhizomedb.LegacyEntity>()
    RTsuperclass<RecordingInProgress>()
    return RecordingInProgressGeneratedSchema()
  }
}
