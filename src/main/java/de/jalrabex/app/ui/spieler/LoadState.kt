/*
 * Same three values as ListState, but a separate, non-interchangeable type.
 */
package de.jalrabex.app.ui.spieler

enum class LoadState { Loading, Loaded, Error }
