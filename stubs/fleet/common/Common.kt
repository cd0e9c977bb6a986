// Stand-in for the host editor's file addresses.
package fleet.common

import fleet.api.FileAddress
import fleet.api.FsApi
import fleet.api.IOError
import fleet.api.RpcResult
import java.nio.file.Path

fun fileAddress(fs: FsApi, path: String): RpcResult<FileAddress, IOError> =
  RpcResult.success(FileAddress(fs.hostId, Path.of(path).toAbsolutePath().normalize().toString()))
