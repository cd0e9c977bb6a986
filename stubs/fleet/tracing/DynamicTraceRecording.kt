// Stand-in for the host editor's tracing: records the recording itself and each change {} during it.
package fleet.tracing

import fleet.reporting.shared.fahrplan.FahrplanEvent
import fleet.util.serialization.defaultJson
import java.nio.file.Files
import java.nio.file.Path
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class DynamicTraceRecording : AbstractCoroutineContextElement(DynamicTraceRecording) {
  companion object Key : CoroutineContext.Key<DynamicTraceRecording> {
    @Volatile
    var running: DynamicTraceRecording? = null
  }

  private var path: Path? = null
  private var start = 0L
  private val spans = mutableListOf<FahrplanEvent>()

  @Synchronized
  fun start(path: Path) {
    this.path = path
    start = System.nanoTime()
    spans.clear()
    running = this
  }

  @Synchronized
  fun span(name: String, start: Long, end: Long) {
    if (path != null) spans += FahrplanEvent(spans.size + 2L, 1, name, start, end)
  }

  /** Writes what was recorded as a FahrplanEvent array to the path it was started with; null when none runs. */
  @Synchronized
  fun stop(): Path? {
    val path = path ?: return null
    this.path = null
    running = null
    val root = FahrplanEvent(1, null, "recording", start, System.nanoTime())
    Files.writeString(path, defaultJson.encodeToString(listOf(root) + spans))
    return path
  }
}
