/*
 * Lists the three states of the statistics screen.
 */
package de.jalrabex.app.ui.statistik

internal enum class StatsViewState { Loading, Loaded, Error }
