/*
 * Registers a plugin that adds start and stop recording actions, routes files named fahrplan.json
 * or ending in .fahrplan.json to a dedicated view type, and loads their content in the background.
 * Opening such a file creates a FahrplanEntity bound to the opened document. A worker watches
 * every FahrplanEntity and launches a load whenever its last loaded hash is null or differs from
 * the file's last seen hash. The view and its navigation share the entity's currentLocation and
 * navigationCommand fields instead of calling each other.
 */
package fleet.reporting.fahrplan.ui

import com.jetbrains.rhizomedb.exists
import fleet.api.IOError
import fleet.api.errorOrNull
import fleet.api.name
import fleet.common.topology.Filesystem
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.icons.IconKeys
import fleet.frontend.layout.openBinaryDocument
import fleet.frontend.navigation.ContextFile
import fleet.frontend.navigation.ContextFileType
import fleet.frontend.navigation.Navigation
import fleet.frontend.navigation.RecentNavigationKey
import fleet.frontend.navigation.fileNavigationDispatcher
import fleet.frontend.navigation.viewType
import fleet.frontend.ui.layout.fileTabHeader
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.Plugin
import fleet.kernel.plugins.PluginScope
import fleet.kernel.plugins.worker
import fleet.kernel.rete.each
import fleet.kernel.rete.launchOnEach
import fleet.kernel.rete.mapNotNull
import fleet.navigation.common.api.ViewLocation
import fleet.reporting.shared.config.TracingConfigProperties
import fleet.rpc.client.durable
import kotlinx.coroutines.CoroutineScope

class FahrplanPlugin : Plugin<Unit>{
  override val key: Plugin.Key<Unit> = FahrplanPlugin
  override fun ContributionScope.load(pluginScope: PluginScope) {
    registerFahrplanActionIds(this)

    // With a startup file configured, a RecordingInProgress entity is created, and the null check
    // keeps a second one from being added.
    if (TracingConfigProperties.fahrplanStartupFile != null) {
      if (RecordingInProgress.current == null) {
        new(RecordingInProgress::class) {}
      }
    }

    startRecordingAction()
    stopRecordingAction()

    // Files that fail the name test get null, so the view is not used for them:
    // "run.fahrplan.json" matches, while "fahrplan.json.bak" does not.
    fileNavigationDispatcher(81) {
      val fileAddress = it.fileAddress
      if (fileAddress == null)
        return@fileNavigationDispatcher null
      if (fileAddress.name == "fahrplan.json" || fileAddress.name.endsWith(".fahrplan.json")) {
        ViewLocation(FahrplanViewTypeId, FahrplanLocation(fileAddress = fileAddress, nodeId = null))
      }
      else null
    }

    worker("load fahrplan") {
      // Entities whose host has no Filesystem are dropped and not loaded.
      each<FahrplanEntity>().mapNotNull { fahrplan ->
        val fs = Filesystem.lookup(fahrplan.fileEntity.fileAddress.hostId) ?: return@mapNotNull null

        // skip entities whose loaded content already matches the file's current hash
        Triple(fahrplan, fs, fahrplan.fileEntity.lastSeenHash?.getOrNull()).takeIf {
          // A null lastLoadedHash always passes, and a known lastLoadedHash with an unknown
          // current hash counts as different, so that entity is loaded again.
          fahrplan.lastLoadedHash == null || fahrplan.lastLoadedHash != it.third
        }
      }.launchOnEach { (fahrplan, fs, lastSeenHash) ->
        durable {
          loadFahrplan(fahrplan, fs.fs, lastSeenHash)
        }
      }
    }

    viewType(FahrplanViewTypeId, FahrplanLocation.serializer()) {

      recentNavigationKey {
        RecentNavigationKey.Address(it.fileAddress)
      }

      Open { location ->
        val fileEntity = openBinaryDocument(location.fileAddress) ?: return@Open null
        // Each Open creates its own entity, so two views of one file keep separate locations.
        val fahrplan = change {
          new(FahrplanEntity::class) {
            this.fileEntity = fileEntity
            // An initial node sets both the location and a first command with timestamp 0.
            location.nodeId?.let { initialNodeId ->
              currentLocation = initialNodeId
              navigationCommand = NavigationCommand(
                timestamp = 0, nodeId = initialNodeId
              )
            }
          }
        }

        View(fahrplan) {
          actionContext {
            put(
              FleetDataKeys.files,
              listOf(ContextFile(fahrplan.fileEntity.fileAddress, ContextFileType.File))
            )
          }

          currentLocation { FahrplanLocation(fahrplan.fileEntity.fileAddress, nodeId = fahrplan.currentLocation) }

          // Navigation is offered only for targets in this view's file.
          navigationSupport { navigationTarget ->
            navigationTarget.takeIf { it.fileAddress == fahrplan.fileEntity.fileAddress }?.let { _ ->
              object : Navigation {
                override suspend fun CoroutineScope.navigate() {
                  change {
                    // The entity may be gone by the time navigation runs, so nothing is written in
                    // that case.
                    if (fahrplan.exists()) {
                      fahrplan.currentLocation = navigationTarget.nodeId
                      fahrplan.navigationCommand = navigationTarget.nodeId?.let {
                        // The timestamp counts up from the previous command, so going to the same
                        // node again gives a new command: previous 3 gives 4, none gives 0. A null
                        // node clears the command.
                        NavigationCommand(fahrplan.navigationCommand?.let { it.timestamp + 1 } ?: 0, it)
                      }
                    }
                  }
                }
              }
            }
          }

          header {
            displayName = fahrplan.fileEntity.fileAddress.name
            icon = IconKeys.FileTypes.json
            renderer { state, isPreview, closingPolicy ->
              localScope {
                fileTabHeader(
                  fileAddress = location.fileAddress,
                  icon = IconKeys.FileTypes.json,
                  closingPolicy = closingPolicy,
                  state = state, isPreviewTab = isPreview, fahrplan.fahrplan?.errorOrNull() is IOError.FileNotFound
                )
              }
            }
          }


          Renderer {
            localScope {
              fahrplanView(fahrplan)
            }
          }
        }
      }
    }
  }

  /**
   * The companion serves as the plugin key returned by key.
   */
  companion object : Plugin.Key<Unit>
}
