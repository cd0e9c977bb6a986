// Stand-in for the host editor's view locations.
package fleet.navigation.common.api

data class ViewTypeId<L>(val id: String)

data class ViewLocation<L>(val viewTypeId: ViewTypeId<L>, val location: L)
