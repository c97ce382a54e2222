package de.jalrabex.app.ui.statistik

/**
 * Only one of these states applies at a time.
 */
private enum class StatsViewState { Loading, Loaded, Error }
