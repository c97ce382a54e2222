package de.jalrabex.app.data

import de.jalrabex.app.data.model.RoundTableResponse

/**
 * Outcome of loading the Table screen. Sealed so the `when`s over it are exhaustive.
 *
 * [SessionExpired] means the session is no longer valid; [Unreachable] covers transient
 * failures such as being offline or the server being down.
 */
sealed interface TableResult {
  /**
   * Only Loaded carries data; the two failure cases are payload-free singletons.
   */
  data class Loaded(val table: RoundTableResponse) : TableResult

  /**
   * Distinct from Unreachable, so callers can tell an invalid session from a transient failure.
   */
  data object SessionExpired : TableResult

  data object Unreachable : TableResult
}
