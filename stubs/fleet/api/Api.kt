// Stand-in for the host editor's file-system API, over the local disk.
package fleet.api

import kotlinx.serialization.Serializable
import java.io.IOException
import java.nio.file.Files
import java.nio.file.NoSuchFileException
import java.nio.file.Path

sealed class RpcResult<out T, out E> {
  data class Success<T>(val value: T) : RpcResult<T, Nothing>()
  data class Failure<E>(val error: E) : RpcResult<Nothing, E>()

  fun getOrNull(): T? = (this as? Success)?.value

  fun getOrThrow(): T = when (this) {
    is Success -> value
    is Failure -> throw IllegalStateException(error.toString())
  }

  fun <R> map(transform: (T) -> R): RpcResult<R, E> = flatMap { success(transform(it)) }

  fun <R> flatMap(transform: (T) -> RpcResult<R, @UnsafeVariance E>): RpcResult<R, E> = when (this) {
    is Success -> transform(value)
    is Failure -> this
  }

  companion object {
    fun <T> success(value: T): RpcResult<T, Nothing> = Success(value)
    fun <E> failure(error: E): RpcResult<Nothing, E> = Failure(error)
  }
}

fun <E> RpcResult<*, E>.errorOrNull(): E? = (this as? RpcResult.Failure)?.error

sealed class IOError(val message: String) {
  data object FileNotFound : IOError("File not found")
  class Other(message: String) : IOError(message)
}

@Serializable
data class FileAddress(val hostId: String, val path: String)

val FileAddress.name: String get() = path.substringAfterLast('/')

interface FileDescriptor {
  val fileAddress: FileAddress?

  data class Address(override val fileAddress: FileAddress) : FileDescriptor
}

class FsApi(val hostId: String)

fun FsApi.readFile(path: String): RpcResult<ByteArray, IOError> = try {
  RpcResult.success(Files.readAllBytes(Path.of(path)))
} catch (e: NoSuchFileException) {
  RpcResult.failure(IOError.FileNotFound)
} catch (e: IOException) {
  RpcResult.failure(IOError.Other(e.toString()))
}
