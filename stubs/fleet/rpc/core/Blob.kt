// Stand-in for the host editor's RPC bytes.
package fleet.rpc.core

class Blob(val bytes: ByteArray) {
  override fun equals(other: Any?) = other is Blob && bytes.contentEquals(other.bytes)

  override fun hashCode() = bytes.contentHashCode()
}
