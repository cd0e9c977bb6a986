// Stand-in for the host editor's hosts: there is one, this machine.
package fleet.common.topology

import fleet.api.FsApi

class Filesystem(val fs: FsApi) {
  companion object {
    val local = Filesystem(FsApi("local"))

    fun lookup(hostId: String): Filesystem? = local.takeIf { hostId == it.fs.hostId }
  }
}
