// Stand-in for the host editor's file-system daemon: the local disk.
package fleet.frontend.fsd

import fleet.api.FsApi
import fleet.common.topology.Filesystem

val localFsServiceOrNull: FsApi? get() = Filesystem.local.fs
