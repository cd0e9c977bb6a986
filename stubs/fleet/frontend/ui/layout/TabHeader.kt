// Stand-in for the host editor's tab headers.
package fleet.frontend.ui.layout

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import fleet.api.FileAddress
import fleet.api.name
import fleet.frontend.icons.IconKey

enum class TabState { Selected, Unselected }

/** Tabs of this host cannot be closed. */
enum class ClosingPolicy { NotClosable }

@Composable
fun fileTabHeader(fileAddress: FileAddress, icon: IconKey, closingPolicy: ClosingPolicy, state: TabState, isPreviewTab: Boolean, isMissing: Boolean) {
  Row(Modifier.background(if (state == TabState.Selected) Color.White else Color.LightGray).padding(6.dp)) {
    Box(Modifier.size(14.dp).background(icon.color))
    val style = TextStyle(color = if (isMissing) Color(0xFFB00020) else Color.Black)
    BasicText(fileAddress.name + if (isMissing) " (missing)" else "", Modifier.padding(start = 4.dp), style)
  }
}
