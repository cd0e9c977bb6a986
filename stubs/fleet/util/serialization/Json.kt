// Stand-in for the host editor's JSON settings.
package fleet.util.serialization

import kotlinx.serialization.json.Json

val defaultJson = Json { ignoreUnknownKeys = true }
