// Stand-in for the host editor's UI utilities.
package fleet.compose.theme.util

import kotlin.math.roundToInt

fun Float.round(): Int = roundToInt()
