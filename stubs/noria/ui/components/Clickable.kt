// Stand-in for the host editor's UI framework, on Compose.
package noria.ui.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.round

@Composable
fun clickable(
  onClick: (Offset, IntOffset) -> Unit,
  onDoubleClick: (Offset, IntOffset) -> Unit,
  content: @Composable () -> Unit,
) {
  val click = rememberUpdatedState(onClick)
  val doubleClick = rememberUpdatedState(onDoubleClick)
  Box(Modifier.fillMaxSize().pointerInput(Unit) {
    detectTapGestures(onDoubleTap = { doubleClick.value(it, it.round()) }, onTap = { click.value(it, it.round()) })
  }) {
    content()
  }
}
