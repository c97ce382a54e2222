package de.jalrabex.app.data

/**
 * Outcome of loading the kiosk's shell config. Sealed so the ViewModel's `when` is
 * exhaustive. [DeviceRejected] means the device token was rejected; anything else (offline,
 * server down) is [Unreachable].
 */
internal sealed interface TabletShellConfigResult {
  /**
   * Wraps the app's own TabletShellConfig rather than an API DTO.
   */
  data class Loaded(val config: TabletShellConfig) : TabletShellConfigResult

  /**
   * Distinct from Unreachable, so a rejected token is not treated as a transient failure.
   */
  data object DeviceRejected : TabletShellConfigResult

  data object Unreachable : TabletShellConfigResult
}
