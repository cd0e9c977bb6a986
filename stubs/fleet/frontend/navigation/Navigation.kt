// Stand-in for the host editor's navigation: view types, their views, and opening locations in them.
package fleet.frontend.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.jetbrains.rhizomedb.Entity
import fleet.api.FileAddress
import fleet.api.FileDescriptor
import fleet.frontend.actions.DataContext
import fleet.frontend.icons.IconKey
import fleet.frontend.layout.ShowOpts
import fleet.frontend.ui.layout.ClosingPolicy
import fleet.frontend.ui.layout.TabState
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.navigation.common.api.ViewLocation
import fleet.navigation.common.api.ViewTypeId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.serialization.KSerializer

data class ContextFile(val fileAddress: FileAddress, val type: ContextFileType)

enum class ContextFileType { File }

sealed interface RecentNavigationKey {
  data class Address(val fileAddress: FileAddress) : RecentNavigationKey
}

interface Navigation {
  suspend fun CoroutineScope.navigate()
}

object RenderScope {
  @Composable
  fun localScope(content: @Composable () -> Unit) = content()
}

class Header {
  var displayName = ""
  var icon: IconKey? = null
  var tab: @Composable RenderScope.(TabState, Boolean, ClosingPolicy) -> Unit = { _, _, _ -> }
  fun renderer(body: @Composable RenderScope.(state: TabState, isPreview: Boolean, closingPolicy: ClosingPolicy) -> Unit) { tab = body }
}

class View<L>(val type: ViewType<L>, val entity: Entity) {
  var key: RecentNavigationKey? = null
  var context: DataContext.() -> Unit = {}
  var location: () -> L? = { null }
  var support: (L) -> Navigation? = { null }
  val header = Header()
  var content: @Composable RenderScope.() -> Unit = {}
  fun actionContext(body: DataContext.() -> Unit) { context = body }
  fun currentLocation(body: () -> L) { location = body }
  fun navigationSupport(body: (L) -> Navigation?) { support = body }
  fun header(body: Header.() -> Unit) = header.body()
  fun Renderer(body: @Composable RenderScope.() -> Unit) { content = body }
}

class ViewType<L>(val id: ViewTypeId<L>, val serializer: KSerializer<L>) {
  var key: (L) -> RecentNavigationKey? = { null }
  var open: suspend ViewType<L>.(L) -> View<L>? = { null }
  fun recentNavigationKey(body: (L) -> RecentNavigationKey) { key = body }
  fun Open(body: suspend ViewType<L>.(L) -> View<L>?) { open = body }
  fun View(entity: Entity, body: View<L>.() -> Unit) = View(this, entity).apply(body)
}

fun <L> ContributionScope.viewType(id: ViewTypeId<L>, serializer: KSerializer<L>, body: ViewType<L>.() -> Unit) {
  viewTypes += ViewType(id, serializer).apply(body)
}

fun ContributionScope.fileNavigationDispatcher(priority: Int, dispatch: (FileDescriptor) -> ViewLocation<*>?) {
  fileNavigationDispatchers += priority to dispatch
}

object Workspace {
  lateinit var contributions: ContributionScope
  val views = mutableStateListOf<View<*>>()
  var active by mutableStateOf<View<*>?>(null)
}

/** Opens a file where the dispatcher of the highest priority that claims it says. */
suspend fun navigate(descriptor: FileDescriptor, opts: ShowOpts = ShowOpts()) {
  Workspace.contributions.fileNavigationDispatchers.sortedByDescending { it.first }
    .firstNotNullOfOrNull { it.second(descriptor) }?.let { navigate(it, opts) }
}

/** Navigates the open view with the location's key, or opens a new one. */
@Suppress("UNCHECKED_CAST")
suspend fun <L> navigate(target: ViewLocation<L>, opts: ShowOpts = ShowOpts()) {
  val type = Workspace.contributions.viewTypes.first { it.id == target.viewTypeId } as ViewType<L>
  val key = type.key(target.location)
  val existing = Workspace.views.firstOrNull { it.type == type && it.key == key } as View<L>?
  val view = existing ?: type.open(type, target.location)?.also { it.key = key } ?: return
  existing?.support?.invoke(target.location)?.let { coroutineScope { with(it) { navigate() } } }
  change {
    if (existing == null) Workspace.views += view
    Workspace.active = view
  }
  opts.foreground?.toFront()
}
