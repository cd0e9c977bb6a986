package fleet.reporting.shared.fahrplan

import kotlinx.serialization.Serializable

/**
 * One span of a trace file; a fahrplan file is a JSON array of these. Times are in nanoseconds.
 */
@Serializable
data class FahrplanEvent(val id: Long, val parentId: Long? = null, val name: String, val start: Long, val end: Long)
