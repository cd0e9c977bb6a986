// Stand-in for the host editor's icons: each is a plain coloured square.
package fleet.frontend.icons

import androidx.compose.ui.graphics.Color

class IconKey(val color: Color)

object IconKeys {
  object FileTypes {
    val json = IconKey(Color(0xFFE0A030))
  }
}
