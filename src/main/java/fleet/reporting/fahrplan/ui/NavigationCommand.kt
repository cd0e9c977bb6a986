package fleet.reporting.fahrplan.ui

/**
 * Navigation request for a node, tagged with a timestamp.
 */
internal data class NavigationCommand private constructor(val timestamp: Long, val nodeId: Fahrplan.NodeId)
