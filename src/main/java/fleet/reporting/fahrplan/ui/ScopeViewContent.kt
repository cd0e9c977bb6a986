/*
 * Lays out trace bars on a timeline that spans the root node across the available width, and turns
 * clicks into plan actions. Each bar's x offset and width are its start and duration relative to
 * the root, scaled to the view width; its y offset comes from its group start line. Drawing and
 * hit testing share the same measuring functions.
 */
package fleet.reporting.fahrplan.ui

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFontFamilyResolver
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.unit.IntOffset
import fleet.compose.theme.density
import fleet.compose.theme.theme
import fleet.compose.theme.util.round
import noria.remember
import noria.ui.components.clickable

@Composable
internal fun BoxWithConstraintsScope.ScopeViewContent(
  plan: FahrplanModel,
  collapsedNodesState: State<Set<Fahrplan.NodeId>>,
  barsData: List<BarData>,
  borderColor: Color,
  root: Fahrplan.Node,
  viewModel: FahrplanViewModel
) {
  val viewWidth = constraints.maxWidth
  // A trace whose root lasts 0 ns is drawn as if it lasted 1, so the shares below stay finite.
  val rootDuration = root.duration.coerceAtLeast(1)

  fun measureBarWidth(bar: BarData): Int {
    val duration = bar.node.duration
    // A 250 ns bar under a 1000 ns root in an 800 px view gets 0.25 * 800 = 200 px, and short bars
    // are raised to minBarWidth.
    val width = (duration.toFloat() / rootDuration * viewWidth).round()

    return width.coerceAtLeast(minBarWidth)
  }

  fun measureBarOffset(bar: BarData): IntOffset {
    val offsetY = barHeight * bar.groupStartLine
    val offsetX = ((bar.node.start - root.start).toFloat() / rootDuration * viewWidth).round()
    return IntOffset(offsetX, offsetY)
  }

  // Finds the node whose bar rectangle contains the given offset
  val findNodeInOffset: (IntOffset) -> Fahrplan.NodeId? = { offset ->
    viewModel.bars.firstOrNull { bar ->
      val barOffset = measureBarOffset(bar)
      // Uses the raised width, so a click on a minimum-width bar still hits it, and the first
      // matching bar in list order wins.
      offset.x - barOffset.x in 0 until measureBarWidth(bar) &&
        offset.y - barOffset.y in 0 until barHeight
    }?.node?.id
  }

  val fontResolver = LocalFontFamilyResolver.current
  val currentDensity = density
  val layoutDirection = LocalLayoutDirection.current
  // Keyed on font resolver, density and layout direction, so the measurer is reused while all
  // three stay the same.
  val textMeasurer = remember(Triple(fontResolver, currentDensity, layoutDirection)) {
    TextMeasurer(fontResolver, currentDensity, layoutDirection)
  }
  val currentTheme = theme
  // The first handler selects the hit node and the second flips its collapsed state; offsets
  // outside every bar do nothing.
  clickable(
    { _, offset ->
      findNodeInOffset(offset)?.let { nodeId -> plan.select(nodeId) }
    },
    { _, offset ->
      findNodeInOffset(offset)?.let { nodeId ->
        plan.setCollapsed(nodeId, nodeId !in collapsedNodesState.value)
      }
    }
  ) {
    drawBars(plan, currentDensity, barsData, ::measureBarOffset, ::measureBarWidth, barHeight, borderColor, currentTheme, textMeasurer)
  }
}
