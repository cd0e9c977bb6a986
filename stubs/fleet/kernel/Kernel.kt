// Stand-in for the host editor's kernel: transactions over the entity store.
package fleet.kernel

import androidx.compose.runtime.snapshots.Snapshot
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.Store
import fleet.tracing.DynamicTraceRecording
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.reflect.KClass

interface ChangeScope {
  fun <T : Entity> new(kClass: KClass<T>, init: T.() -> Unit): T = Store.new(kClass, init)

  fun delete(entity: Entity) = Store.delete(entity)
}

/** Runs [block] as one transaction, one at a time; a running trace recording records it as a span. */
fun <T> change(block: ChangeScope.() -> T): T {
  val start = System.nanoTime()
  try {
    return synchronized(Store) { Snapshot.withMutableSnapshot { object : ChangeScope {}.block() } }
  } finally {
    DynamicTraceRecording.running?.span("change", start, System.nanoTime())
  }
}

fun <T> CoroutineScope.saga(block: suspend CoroutineScope.() -> T) = launch { block() }
