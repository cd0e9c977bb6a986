// Stand-in for the host editor's plug-in API: what a plug-in contributes is kept here for the host.
package fleet.kernel.plugins

import fleet.api.FileDescriptor
import fleet.frontend.actions.Action
import fleet.frontend.navigation.ViewType
import fleet.kernel.ChangeScope
import fleet.navigation.common.api.ViewLocation
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import noria.model.ActionId

interface Plugin<T> {
  val key: Key<T>

  fun ContributionScope.load(pluginScope: PluginScope)

  interface Key<T>
}

class PluginScope

class ContributionScope(val contributorScope: CoroutineScope) : ChangeScope {
  val actionIds = mutableSetOf<ActionId>()
  val actions = mutableListOf<Action>()
  val fileNavigationDispatchers = mutableListOf<Pair<Int, (FileDescriptor) -> ViewLocation<*>?>>()
  val viewTypes = mutableListOf<ViewType<*>>()
}

fun ContributionScope.worker(name: String, body: suspend CoroutineScope.() -> Unit) =
  contributorScope.launch(CoroutineName(name)) { body() }
