/*
 * Holds the bars to draw and the number of lines they occupy.
 */
package fleet.reporting.fahrplan.ui

internal data class FahrplanViewModel(
  val bars: List<BarData>,
  val linesCount: Int
)
