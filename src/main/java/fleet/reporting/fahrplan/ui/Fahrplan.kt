package fleet.reporting.fahrplan.ui

import com.jetbrains.rhizomedb.exists
import fleet.api.FileAddress
import fleet.kernel.change
import fleet.reporting.shared.fahrplan.FahrplanEvent
import kotlinx.serialization.Serializable

/**
 * A trace as a tree of spans.
 */
class Fahrplan(val root: Node) {
  @Serializable
  @JvmInline
  value class NodeId(val id: Long)

  class Node(val id: NodeId, val name: String, val start: Long, val duration: Long, val children: List<Node>)

  companion object {
    /**
     * Null for no events. Children follow their parent in start order; an event whose parent is
     * absent is top-level, and several top-level events get one synthetic root spanning them all.
     */
    fun fromEvents(events: List<FahrplanEvent>): Fahrplan? {
      if (events.isEmpty()) return null
      val ids = events.mapTo(HashSet()) { it.id }
      val byParent = events.sortedBy { it.start }.groupBy { event -> event.parentId?.takeIf { it in ids } }
      fun node(event: FahrplanEvent): Node =
        Node(NodeId(event.id), event.name, event.start, event.end - event.start, byParent[event.id].orEmpty().map(::node))
      val top = byParent[null]?.map(::node) ?: return null
      val start = top.minOf { it.start }
      return Fahrplan(top.singleOrNull() ?: Node(NodeId(ids.min() - 1), "root", start, top.maxOf { it.start + it.duration } - start, top))
    }
  }
}

@Serializable
data class FahrplanLocation(val fileAddress: FileAddress, val nodeId: Fahrplan.NodeId?)

internal class FahrplanModel(val entity: FahrplanEntity, val fahrplan: Fahrplan) {
  fun select(nodeId: Fahrplan.NodeId) = change {
    if (entity.exists()) entity.currentLocation = nodeId
  }

  fun setCollapsed(nodeId: Fahrplan.NodeId, collapsed: Boolean) = change {
    if (entity.exists()) entity.collapsedNodes = if (collapsed) entity.collapsedNodes + nodeId else entity.collapsedNodes - nodeId
  }
}

internal class BarData(val node: Fahrplan.Node, val groupStartLine: Int)
