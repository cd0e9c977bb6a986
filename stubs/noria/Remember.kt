// Stand-in for the host editor's UI framework, on Compose.
package noria

import androidx.compose.runtime.Composable

@Composable
fun <T> remember(key: Any?, calculation: () -> T): T = androidx.compose.runtime.remember(key) { calculation() }
