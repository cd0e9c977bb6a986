// Stand-in for the host editor's UI framework: action ids.
package noria.model

data class ActionId(val id: String)
