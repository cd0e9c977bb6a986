// Stand-in for the host editor's tracing settings.
package fleet.reporting.shared.config

import java.nio.file.Path

object TracingConfigProperties {
  /** The system property fahrplan.startup.file: when set, the host records into it from its start. */
  val fahrplanStartupFile: Path? get() = System.getProperty("fahrplan.startup.file")?.let(Path::of)
}
