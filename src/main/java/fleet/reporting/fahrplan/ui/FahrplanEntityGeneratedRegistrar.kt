/*
 * Registers FahrplanEntity with the schema builder and returns the factory that creates its
 * instances. It first names LegacyEntity and FahrplanEntity as superclasses, then binds each
 * property whose attribute the builder already knows. It then declares one attribute per property,
 * named as interface name, slash, property name. Finally it looks up all six attributes again and
 * builds the schema from their ids.
 */
package fleet.reporting.fahrplan.ui

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTSchemaConstructor
import com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute
import com.jetbrains.rhizomedb.impl.RTdeclareAttribute
import com.jetbrains.rhizomedb.impl.RTfindAttribute
import com.jetbrains.rhizomedb.impl.RTsuperclass
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar

object FahrplanEntityGeneratedRegistrar : SchemaRegistrar {
  /**
   * Order matters: the final lookups run after the declarations, and each !! throws
   * NullPointerException if a lookup still returns null.
   */
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(LegacyEntity::class)
    RTsuperclass(FahrplanEntity::class)
    // bind properties to attributes that are already known to the schema
    this.RTfindAttribute(FahrplanEntity::fahrplan)?.let { this.RTaddPropertyToAttribute(it, FahrplanEntity::fahrplan) }
    this.RTfindAttribute(FahrplanEntity::fileEntity)?.let { this.RTaddPropertyToAttribute(it, FahrplanEntity::fileEntity) }
    this.RTfindAttribute(FahrplanEntity::lastLoadedHash)?.let { this.RTaddPropertyToAttribute(it, FahrplanEntity::lastLoadedHash) }
    this.RTfindAttribute(FahrplanEntity::currentLocation)?.let { this.RTaddPropertyToAttribute(it, FahrplanEntity::currentLocation) }
    this.RTfindAttribute(FahrplanEntity::navigationCommand)?.let { this.RTaddPropertyToAttribute(it, FahrplanEntity::navigationCommand) }
    this.RTfindAttribute(FahrplanEntity::collapsedNodes)?.let { this.RTaddPropertyToAttribute(it, FahrplanEntity::collapsedNodes) }
    // collapsedNodes, the property marked @Many in the interface, is the only declaration with its
    // first flag set.
    RTdeclareAttribute(
      FahrplanEntity::collapsedNodes,
      "fleet.reporting.fahrplan.ui.FahrplanEntity/collapsedNodes",
      RTSchemaConstructor(true, false, false, false, false, false, false, false)
    )
    RTdeclareAttribute(
      FahrplanEntity::currentLocation,
      "fleet.reporting.fahrplan.ui.FahrplanEntity/currentLocation",
      RTSchemaConstructor(false, false, false, false, false, false, false, false)
    )
    RTdeclareAttribute(
      FahrplanEntity::fahrplan,
      "fleet.reporting.fahrplan.ui.FahrplanEntity/fahrplan",
      RTSchemaConstructor(false, false, false, false, false, false, false, false)
    )
    // fileEntity, the @CascadeDeleteBy property, has three flags set, more than any other
    // declaration.
    RTdeclareAttribute(
      FahrplanEntity::fileEntity,
      "fleet.reporting.fahrplan.ui.FahrplanEntity/fileEntity",
      RTSchemaConstructor(false, true, false, false, false, true, true, false)
    )
    RTdeclareAttribute(
      FahrplanEntity::lastLoadedHash,
      "fleet.reporting.fahrplan.ui.FahrplanEntity/lastLoadedHash",
      RTSchemaConstructor(false, false, false, false, false, false, false, false)
    )
    RTdeclareAttribute(
      FahrplanEntity::navigationCommand,
      "fleet.reporting.fahrplan.ui.FahrplanEntity/navigationCommand",
      RTSchemaConstructor(false, false, false, false, false, false, false, false)
    )
    // Each id is converted with toLong to match the Long fields of the schema.
    return FahrplanEntityGeneratedSchema(
      collapsedNodesAttr = RTfindAttribute(FahrplanEntity::collapsedNodes)!!.toLong(),
      currentLocationAttr = RTfindAttribute(FahrplanEntity::currentLocation)!!.toLong(),
      fahrplanAttr = RTfindAttribute(FahrplanEntity::fahrplan)!!.toLong(),
      fileEntityAttr = RTfindAttribute(FahrplanEntity::fileEntity)!!.toLong(),
      lastLoadedHashAttr = RTfindAttribute(FahrplanEntity::lastLoadedHash)!!.toLong(),
      navigationCommandAttr = RTfindAttribute(FahrplanEntity::navigationCommand)!!.toLong(),
    )
  }
}
