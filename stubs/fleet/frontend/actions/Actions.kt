// Stand-in for the host editor's actions and their data context.
package fleet.frontend.actions

import fleet.frontend.navigation.ContextFile
import fleet.kernel.plugins.ContributionScope
import noria.model.ActionId

class DataKey<T : Any>(val name: String)

object FleetDataKeys {
  val internalMode = DataKey<Boolean>("internalMode")
  val files = DataKey<List<ContextFile>>("files")
}

typealias DataContext = MutableMap<DataKey<*>, Any>

class Action(val id: ActionId, val text: String) {
  val requiredKeys = mutableListOf<DataKey<*>>()
  var update: DynamicScope.() -> Unit = {}
  fun required(key: DataKey<*>) { requiredKeys += key }
  fun dynamic(body: DynamicScope.() -> Unit) { update = body }
}

class DynamicScope {
  var shown = true
  var run: (() -> Unit)? = null
  fun setHidden(hidden: Boolean) { shown = !hidden }
  fun callback(body: () -> Unit) { run = body }
}

/** The stand-in has no supervisor process, so every action may run. */
fun Action.allowSupervisor() {}

class Actions(private val scope: ContributionScope) {
  fun <A, B> action(id: ActionId, text: String, body: Action.() -> Unit) {
    scope.actions += Action(id, text).apply(body)
  }
}

fun ContributionScope.actions(body: Actions.() -> Unit) = Actions(this).body()

/** The registered actions that [context] allows and that are shown, with their callbacks. */
fun ContributionScope.offeredActions(context: DataContext): List<Pair<Action, () -> Unit>> =
  actions.filter { it.id in actionIds && it.requiredKeys.all(context::containsKey) }.mapNotNull { action ->
    DynamicScope().apply(action.update).takeIf { it.shown }?.run?.let { action to it }
  }
