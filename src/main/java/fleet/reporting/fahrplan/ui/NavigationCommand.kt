package fleet.reporting.fahrplan.ui

/**
 * Navigation request for a node, tagged with a timestamp.
 */
data class NavigationCommand(val timestamp: Long, val nodeId: Fahrplan.NodeId)
