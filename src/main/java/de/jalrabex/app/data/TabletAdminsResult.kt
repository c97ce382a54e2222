package de.jalrabex.app.data

import de.jalrabex.app.data.model.TabletAdminDto

/**
 * Outcome of loading the kiosk admin picker. Sealed so the view-model's `when`s stay
 * exhaustive.
 */
sealed interface TabletAdminsResult {
  /**
   * The admin list may be empty; an empty list is still a successful load.
   */
  data class Loaded(val admins: List<TabletAdminDto>) : TabletAdminsResult

  /** The tablet's own device token was rejected. */
  data object DeviceRejected : TabletAdminsResult

  /** Transient (offline / server down). */
  data object Unreachable : TabletAdminsResult
}
