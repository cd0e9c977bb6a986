/*
 * Loads recorded trace events from a file into a FahrplanEntity, and registers two internal-mode
 * actions that start and stop a dynamic trace recording. The start action creates a temporary
 * output file, adds a RecordingInProgress marker entity and starts the recording taken from the
 * coroutine context. The stop action deletes that marker, stops the recording and opens the
 * resulting file. Each action hides itself based on whether the marker exists, so only one of the
 * two is shown at a time.
 */
package fleet.reporting.fahrplan.ui

import com.jetbrains.rhizomedb.exists
import fleet.api.FileDescriptor
import fleet.api.FsApi
import fleet.api.IOError
import fleet.api.RpcResult
import fleet.api.readFile
import fleet.common.fileAddress
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.actions
import fleet.frontend.actions.allowSupervisor
import fleet.frontend.fsd.localFsServiceOrNull
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.navigation.navigate
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.saga
import fleet.navigation.common.api.ViewTypeId
import fleet.reporting.shared.fahrplan.FahrplanEvent
import fleet.rpc.core.Blob
import fleet.tracing.DynamicTraceRecording
import fleet.util.serialization.defaultJson
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.runInterruptible
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.decodeFromStream
import java.io.ByteArrayInputStream
import java.nio.file.Files
import kotlin.io.path.pathString
import noria.model.ActionId

val FahrplanViewTypeId: ViewTypeId<FahrplanLocation> = ViewTypeId("fahrplan")

/**
 * Read errors pass through unchanged. Invalid JSON, or a null from Fahrplan.fromEvents, becomes
 * the failure "Couldn't parse fahrplan". The result is stored in either case, so the entity holds
 * the failure instead of the earlier plan.
 */
suspend fun loadFahrplan(
  fahrplan: FahrplanEntity,
  fs: FsApi,
  lastSeenHash: Blob?,
) {
  val address = fahrplan.fileEntity.fileAddress
  val bytes = fs.readFile(address.path)

  val deserialized = bytes.map { bytes ->
    runCatching {
      ByteArrayInputStream(bytes)
        .use { ins ->
          defaultJson.decodeFromStream(ListSerializer(FahrplanEvent.serializer()), ins)
        }
    }.getOrNull()?.let { events -> Fahrplan.fromEvents(events) }
  }.flatMap { fp ->
    fp?.let { RpcResult.success(it) }
    ?: RpcResult.failure(IOError.Other("Couldn't parse fahrplan"))
  }

  change {
    // The entity may have been deleted while the file was being read; this check skips the update
    // in that case.
    if (fahrplan.exists()) {
      fahrplan.fahrplan = deserialized
      // The hash is recorded together with the result, whether the load succeeded or failed.
      fahrplan.lastLoadedHash = lastSeenHash
    }
  }
}

fun ContributionScope.startRecordingAction() {
  actions {
    action<Any, Any>(ActionId("fahrplan/start-recording"), "Start Recording Fahrplan") {
      allowSupervisor()
      required(FleetDataKeys.internalMode)
      dynamic {
        if (RecordingInProgress.current != null) {
          setHidden(true)
        }
        else callback {
          contributorScope.saga {
            // The file name uses an empty prefix and ends in .fahrplan.json. runInterruptible lets
            // cancellation interrupt the blocking file creation.
            val outputPath = runInterruptible { Files.createTempFile("", ".fahrplan.json") }
            change {
              // This re-check inside the transaction keeps repeated triggers from creating a
              // second marker.
              if(RecordingInProgress.current == null) {
                new(RecordingInProgress::class) {}
              }
            }

            @Suppress("INVISIBLE_ELEMENT_IN_SUPERTYPE_DEFAULT_WARNING")
            val recording = currentCoroutineContext()[DynamicTraceRecording]!!
            recording.start(outputPath)
          }
        }
      }
    }
  }
}

fun ContributionScope.stopRecordingAction() {
  actions {
    action<Any, Any>(ActionId("fahrplan/stop-recording"), "Stop Recording Fahrplan") {
      allowSupervisor()
      required(FleetDataKeys.internalMode)
      dynamic {
        if (RecordingInProgress.current == null) {
          setHidden(true)
        }
        else callback {
          contributorScope.saga {
            // The marker is removed before stopping, so the start action reappears even if stop
            // yields no file.
            change {
              val current = RecordingInProgress.current
              if (current != null) {
                delete(current)
              }
            }
            @Suppress("INVISIBLE_ELEMENT_IN_SUPERTYPE_DEFAULT_WARNING")
            val recording = currentCoroutineContext()[DynamicTraceRecording]!!
            // A null output path, or no local file service, ends the saga without opening
            // anything.
            val outputPath = recording.stop() ?: return@saga null
            val fs = localFsServiceOrNull ?: return@saga null
            // Opens the recorded file, placing it in the last focused window.
            navigate(
              FileDescriptor.Address(fileAddress(fs, outputPath.pathString).getOrThrow()),
              opts = ShowOpts(
                foreground = lastFocusedWindow()
              )
            )
          }
        }
      }
    }
  }
}
