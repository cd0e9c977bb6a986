package fleet.reporting.fahrplan.ui

import fleet.kernel.plugins.ContributionScope
import noria.model.ActionId

/** Registers the ids of the start and stop recording actions with the host. */
fun registerFahrplanActionIds(scope: ContributionScope) {
  scope.actionIds += listOf(ActionId("fahrplan/start-recording"), ActionId("fahrplan/stop-recording"))
}
