// Stand-in for the host editor's entity database: entities live in Compose snapshot state.
package com.jetbrains.rhizomedb

import com.jetbrains.rhizomedb.impl.Store

interface Entity {
  val eid: Int
}

interface LegacyEntity : Entity

annotation class Many

annotation class CascadeDeleteBy

fun Entity.exists(): Boolean = this in Store.entities

inline fun <reified T : Entity> singletonOrNull(): T? = Store.entities.filterIsInstance<T>().singleOrNull()
