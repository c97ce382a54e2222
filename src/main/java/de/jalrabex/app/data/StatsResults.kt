package de.jalrabex.app.data

/**
 * Classifies a non-success stats response.
 *
 * HTTP 401 means the device token was rejected ([StatsResult.DeviceRejected]); every other
 * status is [StatsResult.Unreachable].
 */
internal fun classifyStatsFailure(httpStatus: Int): StatsResult =
  if (httpStatus == 401) StatsResult.DeviceRejected else StatsResult.Unreachable
