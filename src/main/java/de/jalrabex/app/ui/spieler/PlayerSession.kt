/*
 * Holds a TabletPlayerDto together with its session token string as one immutable value.
 */
package de.jalrabex.app.ui.spieler

import de.jalrabex.app.data.model.TabletPlayerDto

data class PlayerSession(val player: TabletPlayerDto, val sessionToken: String)
