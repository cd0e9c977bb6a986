// Stand-in for the host editor's theme.
package fleet.compose.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density

class Theme(val bar: Color, val selectedBar: Color, val collapsedBar: Color, val text: Color)

val theme = Theme(bar = Color(0xFF9CC3E6), selectedBar = Color(0xFFF5A623), collapsedBar = Color(0xFFB9A3DB), text = Color.Black)

val density: Density @Composable get() = LocalDensity.current
