/*
 * Exercises the Fahrplan plug-in through the host that startHost starts: opening files and
 * fahrplan: locations, failures, reload after edits, tree building, bar layout, mouse input on an
 * offscreen scene, navigation and the recording actions. Host state lives in globals (the entity
 * store, Workspace, open documents, hostScope), so each host test first calls startTestHost to
 * wipe it. Host coroutines run on a background pool, so tests poll with waitUntil.
 */
package fleet.reporting.fahrplan.ui

import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.unit.Density
import com.jetbrains.rhizomedb.impl.Store
import fleet.api.FileAddress
import fleet.api.FileDescriptor
import fleet.api.IOError
import fleet.api.errorOrNull
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.offeredActions
import fleet.frontend.layout.openDocuments
import fleet.frontend.layout.refreshDocuments
import fleet.frontend.navigation.Workspace
import fleet.frontend.openArgument
import fleet.frontend.startHost
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.reporting.shared.fahrplan.FahrplanEvent
import fleet.tracing.DynamicTraceRecording
import fleet.util.serialization.defaultJson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

/**
 * Tree: main (0–1000) holds load (0–400) with parse (50–300), and render (500–950) with paint
 * (710–712).
 */
private val sample = listOf(
  FahrplanEvent(1, null, "main", 0, 1000),
  FahrplanEvent(2, 1, "load", 0, 400),
  FahrplanEvent(3, 2, "parse", 50, 300),
  FahrplanEvent(4, 1, "render", 500, 950),
  FahrplanEvent(5, 4, "paint", 710, 712),
)

/**
 * The previous host's scope, cancelled on the next start so its coroutines stop.
 */
private var hostScope: CoroutineScope? = null

/** Starts the host afresh as its main does, with its coroutines on a background pool. */
private fun startTestHost(): ContributionScope {
  hostScope?.cancel()
  change {
    Store.entities.toList().forEach { delete(it) }
    Workspace.views.clear()
    openDocuments.clear()
  }
  // startHost looks up the DynamicTraceRecording element with !! when a startup file is set, so
  // the context must carry one.
  return startHost(CoroutineScope(SupervisorJob() + Dispatchers.Default + DynamicTraceRecording()).also { hostScope = it })
}

private fun waitUntil(condition: () -> Boolean) {
  val end = System.currentTimeMillis() + 10_000
  while (!condition()) {
    check(System.currentTimeMillis() < end) { "timed out" }
    Thread.sleep(20)
  }
}

private fun traceFile(content: String = defaultJson.encodeToString(sample)): String =
  File.createTempFile("trace", ".fahrplan.json").apply { writeText(content) }.path

private fun loaded(): FahrplanEntity {
  // Done once the active view's entity has a result, success or failure, so error cases return
  // too.
  waitUntil { (Workspace.active?.entity as FahrplanEntity?)?.fahrplan != null }
  return Workspace.active!!.entity as FahrplanEntity
}

private fun open(argument: String): FahrplanEntity {
  runBlocking { openArgument(argument) }
  return loaded()
}

class OpenTest {
  @Test
  fun opensAndLoadsTraceFile() {
    val host = startTestHost()
    assertEquals(listOf("load", "render"), open(traceFile()).fahrplan!!.getOrThrow().root.children.map { it.name })
    // A dispatcher claims a file by returning a location; only the exact name fahrplan.json and
    // names ending in .fahrplan.json are claimed.
    val claimed = listOf("fahrplan.json", "x.fahrplan.json", "myfahrplan.json", "x.json").filter { name ->
      host.fileNavigationDispatchers.any { it.second(FileDescriptor.Address(FileAddress("local", "/d/$name"))) != null }
    }
    assertEquals(listOf("fahrplan.json", "x.fahrplan.json"), claimed)
  }

  @Test
  fun failuresShowAndEditsReload() {
    startTestHost()
    // "{" is not JSON and "[]" has no events, so fromEvents gives null; both end in the same
    // message.
    for (content in listOf("{", "[]")) {
      assertEquals("Couldn't parse fahrplan", open(traceFile(content)).fahrplan!!.errorOrNull()!!.message)
    }
    assertTrue(open("/missing/x.fahrplan.json").fahrplan!!.errorOrNull() is IOError.FileNotFound)
    val path = traceFile()
    val entity = open(path)
    // refreshDocuments sees the new hash and the view reloads; the lone event becomes the root.
    File(path).writeText("""[{"id":7,"name":"edited","start":0,"end":1}]""")
    refreshDocuments()
    waitUntil { entity.fahrplan!!.getOrNull()?.root?.name == "edited" }
  }

  @Test
  fun fromEventsBuildsTheTree() {
    assertNull(Fahrplan.fromEvents(emptyList()))
    val events = listOf(
      FahrplanEvent(1, null, "a", 10, 20),
      FahrplanEvent(2, 1, "late", 15, 20),
      FahrplanEvent(3, 1, "early", 11, 12),
      FahrplanEvent(4, 99, "orphan", 0, 5),
    )
    // Parent 99 is absent, so two top-level events get a synthetic root from start 0 to end 20.
    // Children sort by start: orphan (0) before a (10), and early (11) before late (15). With a
    // alone, it is the root.
    val root = Fahrplan.fromEvents(events)!!.root
    assertEquals(listOf(0L, 20L), listOf(root.start, root.duration))
    assertEquals(listOf("orphan", "a"), root.children.map { it.name })
    assertEquals(listOf("early", "late"), root.children[1].children.map { it.name })
    assertEquals("a", Fahrplan.fromEvents(events.take(3))!!.root.name)
  }

  @Test
  fun barsArePreOrderByDepthWithoutCollapsedChildren() {
    val model = viewModelOf(Fahrplan.fromEvents(sample)!!.root, setOf(Fahrplan.NodeId(4)))
    assertEquals(listOf("main" to 0, "load" to 1, "parse" to 2, "render" to 1), model.bars.map { it.node.name to it.groupStartLine })
    assertEquals(3, model.linesCount)
  }
}

class ViewTest {
  private val path = traceFile()

  /**
   * Density 1 makes dp equal px, so click offsets match bar positions.
   */
  private fun scene(entity: FahrplanEntity) = ImageComposeScene(1000, 100, Density(1f)) { fahrplanView(entity) }

  private fun location(node: Long?) =
    "fahrplan:" + defaultJson.encodeToString(FahrplanLocation(FileAddress("local", path), node?.let { Fahrplan.NodeId(it) }))

  @Test
  fun clickSelectsAndDoubleClickCollapses() {
    startTestHost()
    val entity = open(path)
    val scene = scene(entity)
    // A fake clock: presses 50 ms apart form a double click, and the extra 1000 ms keeps the next
    // click from joining it; the 30 renders with sleeps let state changes and coroutines settle.
    var time = 0L
    fun click(x: Float, y: Float, times: Int = 1) {
      repeat(times) {
        scene.sendPointerEvent(PointerEventType.Press, Offset(x, y), timeMillis = time)
        scene.sendPointerEvent(PointerEventType.Release, Offset(x, y), timeMillis = time + 10)
        time += 50
      }
      time += 1000
      repeat(30) { scene.render(time * 1_000_000); Thread.sleep(20) }
    }
    scene.render()
    click(100f, 30f)
    assertEquals(Fahrplan.NodeId(2), entity.currentLocation)
    // "paint" is 2 px wide and widened to minBarWidth; the space beside "load" selects nothing
    click(713f, 50f)
    click(450f, 30f)
    assertEquals(Fahrplan.NodeId(5), entity.currentLocation)
    click(600f, 30f, times = 2)
    assertEquals(setOf(Fahrplan.NodeId(4)), entity.collapsedNodes)
    click(600f, 30f, times = 2)
    assertEquals(emptySet<Fahrplan.NodeId>(), entity.collapsedNodes)
    scene(open(traceFile("""[{"id":1,"name":"i","start":5,"end":5}]"""))).render()
  }

  @Test
  fun navigationSelectsAndRevealsTheNode() {
    startTestHost()
    val entity = open(location(5))
    assertEquals(NavigationCommand(0, Fahrplan.NodeId(5)), entity.navigationCommand)
    // Hides paint under a collapsed render; opening the same location again reuses the one view
    // and bumps the counter to 1.
    change { entity.collapsedNodes = setOf(Fahrplan.NodeId(4)) }
    open(location(5))
    assertEquals(NavigationCommand(1, Fahrplan.NodeId(5)), entity.navigationCommand)
    assertEquals(1, Workspace.views.size)
    val scene = scene(entity)
    // Rendering runs the view's navigation effect, which expands main and render.
    waitUntil { scene.render(); entity.collapsedNodes.isEmpty() }
    assertEquals(Fahrplan.NodeId(5), entity.currentLocation)
    open(location(null))
    assertNull(entity.navigationCommand)
    assertNull(entity.currentLocation)
  }
}

class RecordingTest {
  /**
   * The recording actions need internalMode in the context; with an empty context nothing is
   * offered.
   */
  private fun ContributionScope.offered() = offeredActions(mutableMapOf(FleetDataKeys.internalMode to true))

  /** Waits for Stop to be offered, runs it, and returns the opened recording. */
  private fun ContributionScope.stop(): FahrplanEntity {
    waitUntil { offered().map { it.first.text } == listOf("Stop Recording Fahrplan") }
    offered().single().second()
    return loaded()
  }

  @Test
  fun startThenStopOpensTheRecording() {
    val host = startTestHost()
    assertEquals(emptyList<Any>(), host.offeredActions(mutableMapOf()))
    val start = host.offered().single()
    assertEquals("Start Recording Fahrplan", start.first.text)
    start.second()
    val root = host.stop().fahrplan!!.getOrThrow().root
    assertEquals("recording", root.name)
    assertTrue(root.children.isNotEmpty())
  }

  @Test
  fun startupFileIsRecordedFromTheStart() {
    val path = traceFile("")
    // Set before startTestHost, because startHost reads it while starting and records into that
    // file from the outset; cleared in finally so later hosts do not record.
    System.setProperty("fahrplan.startup.file", path)
    try {
      val entity = startTestHost().stop()
      assertEquals(path, entity.fileEntity.fileAddress.path)
    } finally {
      System.clearProperty("fahrplan.startup.file")
    }
  }
}
