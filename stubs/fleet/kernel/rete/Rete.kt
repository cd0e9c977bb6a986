// Stand-in for the host editor's reactive queries: a query is re-read after every change.
package fleet.kernel.rete

import androidx.compose.runtime.snapshotFlow
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.Store
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class Query<T>(val values: () -> List<T>)

inline fun <reified T : Entity> each() = Query { Store.entities.filterIsInstance<T>() }

fun <T, R : Any> Query<T>.mapNotNull(transform: (T) -> R?) = Query { values().mapNotNull(transform) }

/** Launches [body] for each new value of the query and cancels it when the value goes. */
suspend fun <T> Query<T>.launchOnEach(body: suspend CoroutineScope.(T) -> Unit) = coroutineScope {
  val jobs = HashMap<T, Job>()
  snapshotFlow { values().toSet() }.collect { current ->
    (jobs.keys - current).forEach { jobs.remove(it)?.cancel() }
    current.forEach { value -> jobs.getOrPut(value) { launch { body(value) } } }
  }
}
