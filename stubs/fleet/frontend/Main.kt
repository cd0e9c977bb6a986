// Stand-in for the host editor: the start that loads the plug-in and shows its actions and views in a window.
package fleet.frontend

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import fleet.api.FileDescriptor
import fleet.common.fileAddress
import fleet.frontend.actions.DataKey
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.offeredActions
import fleet.frontend.fsd.localFsServiceOrNull
import fleet.frontend.layout.refreshDocuments
import fleet.frontend.navigation.RenderScope
import fleet.frontend.navigation.ViewType
import fleet.frontend.navigation.Workspace
import fleet.frontend.navigation.navigate
import fleet.frontend.ui.layout.ClosingPolicy
import fleet.frontend.ui.layout.TabState
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.navigation.common.api.ViewLocation
import fleet.reporting.fahrplan.ui.FahrplanPlugin
import fleet.reporting.shared.config.TracingConfigProperties
import fleet.tracing.DynamicTraceRecording
import fleet.util.serialization.defaultJson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.swing.Swing

/** Records into fahrplan.startup.file when it is set, then loads the plug-in in one change. */
fun startHost(scope: CoroutineScope): ContributionScope {
  TracingConfigProperties.fahrplanStartupFile?.let { scope.coroutineContext[DynamicTraceRecording]!!.start(it) }
  val contributions = ContributionScope(scope)
  Workspace.contributions = contributions
  change { with(FahrplanPlugin()) { contributions.load(PluginScope()) } }
  return contributions
}

private fun <L> ViewType<L>.locationOf(json: String) = ViewLocation(id, defaultJson.decodeFromString(serializer, json))

/** A start argument: `<view type id>:<location JSON>`, or a file path that the dispatchers place. */
suspend fun openArgument(argument: String) {
  val type = Workspace.contributions.viewTypes.firstOrNull { argument.startsWith(it.id.id + ":") }
  if (type != null) navigate(type.locationOf(argument.substringAfter(':')))
  else navigate(FileDescriptor.Address(fileAddress(localFsServiceOrNull!!, argument).getOrThrow()))
}

@Composable
fun HostWindow(contributions: ContributionScope) {
  val view = Workspace.active
  val context = mutableMapOf<DataKey<*>, Any>().apply {
    if (System.getProperty("host.internal").toBoolean()) put(FleetDataKeys.internalMode, true)
    view?.context?.invoke(this)
  }
  Column(Modifier.fillMaxSize().background(Color.White)) {
    Row(Modifier.fillMaxWidth().background(Color(0xFFE8E8E8)).padding(4.dp)) {
      for ((action, run) in contributions.offeredActions(context)) {
        val style = TextStyle(color = Color.White)
        BasicText(action.text, Modifier.padding(2.dp).background(Color(0xFF2F5F8F)).clickable(onClick = run).padding(6.dp), style)
      }
    }
    Row(Modifier.fillMaxWidth().background(Color(0xFFD0D0D0))) {
      for (tab in Workspace.views) {
        Box(Modifier.clickable { change { Workspace.active = tab } }) {
          tab.header.tab(RenderScope, if (tab == view) TabState.Selected else TabState.Unselected, false, ClosingPolicy.NotClosable)
        }
      }
    }
    Box(Modifier.weight(1f).fillMaxWidth()) {
      if (view != null) key(view) { view.content(RenderScope) }
    }
  }
}

fun main(args: Array<String>) {
  val scope = CoroutineScope(SupervisorJob() + Dispatchers.Swing + DynamicTraceRecording())
  val contributions = startHost(scope)
  scope.launch { args.forEach { openArgument(it) } }
  scope.launch {
    while (true) {
      delay(1000)
      refreshDocuments()
    }
  }
  application {
    Window(::exitApplication, title = Workspace.active?.header?.displayName ?: "Host") { HostWindow(contributions) }
  }
}
