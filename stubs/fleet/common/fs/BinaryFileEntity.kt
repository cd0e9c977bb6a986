// Stand-in for the host editor's open documents.
package fleet.common.fs

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import fleet.api.FileAddress
import fleet.api.IOError
import fleet.api.RpcResult
import fleet.rpc.core.Blob

class BinaryFileEntity(val fileAddress: FileAddress, lastSeenHash: RpcResult<Blob, IOError>?) {
  var lastSeenHash by mutableStateOf(lastSeenHash)
}
