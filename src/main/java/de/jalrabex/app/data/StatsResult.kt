package de.jalrabex.app.data

import de.jalrabex.app.data.model.TabletStatsResponse

/**
 * Outcome of loading the Stats screen. Sealed so the ViewModel's `when` is exhaustive.
 *
 * [DeviceRejected] means the server rejected the device token; anything else (offline,
 * server down) is [Unreachable].
 */
sealed interface StatsResult {
  /**
   * Carries the stats response; DeviceRejected and Unreachable carry no payload.
   */
  data class Loaded(val stats: TabletStatsResponse) : StatsResult

  /**
   * Produced by classifyStatsFailure for HTTP 401 only.
   */
  data object DeviceRejected : StatsResult

  data object Unreachable : StatsResult
}
