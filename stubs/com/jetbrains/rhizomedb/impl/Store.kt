// Stand-in for the host editor's entity database: an in-memory store of Compose snapshot state,
// so that reads are observed by the UI and by queries.
package com.jetbrains.rhizomedb.impl

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import com.jetbrains.rhizomedb.Entity
import kotlin.reflect.KClass
import kotlin.reflect.KProperty1

object Store {
  val entities = mutableStateListOf<Entity>()
  internal val values = mutableStateMapOf<Pair<Int, Long>, Any?>()
  internal val manyAttributes = mutableListOf<Boolean>()
  internal val propertyAttributes = HashMap<KProperty1<*, *>, Int>()
  private val factories = HashMap<KClass<*>, EntityFactory>()
  private var nextEid = 0

  /**
   * Runs inside change {}, so one at a time. The first entity of a type runs the schema registrar
   * generated for its interface.
   */
  @Suppress("UNCHECKED_CAST")
  fun <T : Entity> new(kClass: KClass<T>, init: T.() -> Unit): T {
    val factory = factories.getOrPut(kClass) {
      val registrar = Class.forName(kClass.java.name + "GeneratedRegistrar").getField("INSTANCE").get(null) as SchemaRegistrar
      with(registrar) { SchemaBuilder().registerSchema() }
    }
    val entity = factory.create(++nextEid, true) as T
    entities += entity
    entity.init()
    return entity
  }

  fun delete(entity: Entity) {
    entities -= entity
    values.keys.removeAll { it.first == entity.eid }
  }
}

open class BaseEntity(override val eid: Int, val entityClass: KClass<out Entity>, val initialized: Boolean) : Entity {
  fun thisTyped(): Entity = this
}

interface EntityFactory {
  fun create(eid: Int, initialized: Boolean): Entity
}

interface SchemaRegistrar {
  fun SchemaBuilder.registerSchema(): EntityFactory
}

class SchemaBuilder

/** The flags after the first (many) are not used by this store. */
@Suppress("UNUSED_PARAMETER")
fun RTSchemaConstructor(many: Boolean, vararg flags: Boolean) = many

/** Entities are queried by their JVM type, which already knows its supertypes. */
@Suppress("UNUSED_PARAMETER")
fun SchemaBuilder.RTsuperclass(kClass: KClass<*>) {}

inline fun <reified T : Entity> SchemaBuilder.RTsuperclass() = RTsuperclass(T::class)

fun SchemaBuilder.RTfindAttribute(property: KProperty1<*, *>): Int? = Store.propertyAttributes[property]

fun SchemaBuilder.RTaddPropertyToAttribute(attribute: Int, property: KProperty1<*, *>) {
  Store.propertyAttributes[property] = attribute
}

@Suppress("UNUSED_PARAMETER")
fun SchemaBuilder.RTdeclareAttribute(property: KProperty1<*, *>, name: String, many: Boolean) {
  Store.manyAttributes += many
  RTaddPropertyToAttribute(Store.manyAttributes.size - 1, property)
}

fun RTget(entity: Entity, attribute: Long): Any? =
  Store.values[entity.eid to attribute] ?: if (Store.manyAttributes[attribute.toInt()]) emptySet<Any>() else null

fun RTset(entity: Entity, attribute: Long, value: Any?) {
  Store.values[entity.eid to attribute] = value
}
