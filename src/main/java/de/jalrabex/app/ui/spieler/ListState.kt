/*
 * Three-valued status for a list: loading, loaded or failed.
 */
package de.jalrabex.app.ui.spieler

enum class ListState { Loading, Loaded, Error }
