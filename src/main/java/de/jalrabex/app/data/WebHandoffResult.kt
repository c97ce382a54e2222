package de.jalrabex.app.data

/**
 * Outcome of requesting a web-app login URL for the kiosk's current user.
 *
 * Sealed so the `when` over it is exhaustive. [Unauthorized] means the request was not
 * authorized; [Unreachable] covers transient failures.
 */
sealed interface WebHandoffResult {
  /**
   * The login URL is passed through as a plain string.
   */
  data class Loaded(val url: String) : WebHandoffResult

  data object Unreachable : WebHandoffResult

  /**
   * Kept apart from Unreachable, which covers transient failures only.
   */
  data object Unauthorized : WebHandoffResult
}
