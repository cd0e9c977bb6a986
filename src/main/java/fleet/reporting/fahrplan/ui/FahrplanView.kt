/*
 * Turns a Fahrplan tree into rows of bars and draws them. fahrplanView shows a loading or error
 * text until the entity holds a tree. Once it does, it builds the bar list with viewModelOf from
 * the current collapsed set and hands it, with the model, to ScopeViewContent inside a vertically
 * scrolling box sized to the line count. A navigation command first expands every ancestor of its
 * target, so the target gets a bar. drawBars paints each bar where its caller's callbacks place
 * it, coloured by the entity's selection and collapse state.
 */
package fleet.reporting.fahrplan.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import fleet.api.errorOrNull
import fleet.compose.theme.Theme

/** Height of one line of bars, in px. */
val barHeight = 20

/** Bars of short nodes widen to this many px, so they can still be seen and clicked. */
val BoxWithConstraintsScope.minBarWidth: Int get() = 4

/** The bars of the tree in pre-order, each on the line of its depth; collapsed nodes hide their children. */
internal fun viewModelOf(root: Fahrplan.Node, collapsed: Set<Fahrplan.NodeId>): FahrplanViewModel {
  val bars = mutableListOf<BarData>()
  // Pre-order recursion: a node's bar comes before its children's bars, which sit one line deeper;
  // a collapsed node keeps its own bar and only its subtree is skipped.
  fun add(node: Fahrplan.Node, line: Int) {
    bars += BarData(node, line)
    if (node.id !in collapsed) node.children.forEach { add(it, line + 1) }
  }
  add(root, 0)
  // The root is always added, so bars is never empty and maxOf cannot throw; with render collapsed
  // in the test sample the deepest line is 2 (parse), giving 3 lines.
  return FahrplanViewModel(bars, bars.maxOf { it.groupStartLine } + 1)
}

/**
 * Depth-first search for the nodes from this one down to the node with id, both included, or null
 * if it is absent; for paint in the test sample: main, render, paint.
 */
private fun Fahrplan.Node.pathTo(id: Fahrplan.NodeId): List<Fahrplan.Node>? =
  if (this.id == id) listOf(this) else children.firstNotNullOfOrNull { it.pathTo(id) }?.let { listOf(this) + it }

@Composable
internal fun drawBars(
  plan: FahrplanModel,
  density: Density,
  bars: List<BarData>,
  offsetOf: (BarData) -> IntOffset,
  widthOf: (BarData) -> Int,
  barHeight: Int,
  borderColor: Color,
  theme: Theme,
  textMeasurer: TextMeasurer,
) {
  val selected = plan.entity.currentLocation
  val collapsed = plan.entity.collapsedNodes
  val style = TextStyle(color = theme.text, fontSize = with(density) { (barHeight * 0.6f).toSp() })
  Canvas(Modifier.fillMaxSize()) {
    for (bar in bars) {
      val offset = offsetOf(bar)
      val topLeft = Offset(offset.x.toFloat(), offset.y.toFloat())
      val size = Size(widthOf(bar).toFloat(), barHeight.toFloat())
      // Selection wins over collapse, and a collapsed id on a leaf keeps the plain colour since it
      // hides nothing.
      val color = when {
        bar.node.id == selected -> theme.selectedBar
        bar.node.id in collapsed && bar.node.children.isNotEmpty() -> theme.collapsedBar
        else -> theme.bar
      }
      drawRect(color, topLeft, size)
      drawRect(borderColor, topLeft, size, style = Stroke(1f))
      // The clip keeps names longer than a narrow bar from drawing over its neighbours; softWrap =
      // false keeps them on one line.
      clipRect(topLeft.x, topLeft.y, topLeft.x + size.width, topLeft.y + size.height) {
        drawText(textMeasurer, bar.node.name, topLeft + Offset(3f, 2f), style, softWrap = false)
      }
    }
  }
}

@Composable
fun fahrplanView(entity: FahrplanEntity) {
  val result = entity.fahrplan
  val fahrplan = result?.getOrNull()
  if (result == null) return BasicText("Loading…")
  if (fahrplan == null) return BasicText(result.errorOrNull()?.message.orEmpty())
  val model = remember(entity, fahrplan) { FahrplanModel(entity, fahrplan) }
  val collapsedNodes = remember(entity) { derivedStateOf { entity.collapsedNodes } }
  val command = entity.navigationCommand
  // Keyed on the command, so it reruns only for a new command value, e.g. the counter going 0 then
  // 1 when the same node is opened twice. dropLast(1) expands only the ancestors, and an unknown
  // id gives no path and changes nothing.
  LaunchedEffect(command) {
    command?.let { fahrplan.root.pathTo(it.nodeId) }?.dropLast(1)?.forEach { model.setCollapsed(it.id, false) }
  }
  val viewModel = viewModelOf(fahrplan.root, collapsedNodes.value)
  // Each line is barHeight (20) px, so 3 lines give 60 px, converted to dp; the outer box scrolls
  // when this is taller than the window.
  val height = with(LocalDensity.current) { (viewModel.linesCount * barHeight).toDp() }
  Box(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
    BoxWithConstraints(Modifier.fillMaxWidth().height(height)) {
      ScopeViewContent(model, collapsedNodes, viewModel.bars, Color.DarkGray, fahrplan.root, viewModel)
    }
  }
}
