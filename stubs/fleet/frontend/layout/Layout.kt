// Stand-in for the host editor's windows and open documents.
package fleet.frontend.layout

import androidx.compose.runtime.mutableStateListOf
import fleet.api.FileAddress
import fleet.api.IOError
import fleet.api.RpcResult
import fleet.api.readFile
import fleet.common.fs.BinaryFileEntity
import fleet.common.topology.Filesystem
import fleet.kernel.change
import fleet.rpc.core.Blob
import java.awt.KeyboardFocusManager
import java.awt.Window
import java.security.MessageDigest

class ShowOpts(val foreground: Window? = null)

fun lastFocusedWindow(): Window? = KeyboardFocusManager.getCurrentKeyboardFocusManager().activeWindow

val openDocuments = mutableStateListOf<BinaryFileEntity>()

private fun hashOf(address: FileAddress): RpcResult<Blob, IOError>? =
  Filesystem.lookup(address.hostId)?.fs?.readFile(address.path)?.map { Blob(MessageDigest.getInstance("SHA-256").digest(it)) }

/** The document of a file with its content's hash; null for an unknown host. */
fun openBinaryDocument(address: FileAddress): BinaryFileEntity? {
  val hash = hashOf(address) ?: return null
  return BinaryFileEntity(address, hash).also { change { openDocuments += it } }
}

/** Reads each open document's hash from the disk again, so edited files reload. */
fun refreshDocuments() = openDocuments.forEach { document ->
  val hash = hashOf(document.fileAddress)
  if (hash != document.lastSeenHash) change { document.lastSeenHash = hash }
}
