package de.jalrabex.app.data

import de.jalrabex.app.data.model.TabletPlayerDto

/**
 * Outcome of a settings save. [PlayerProfileSaved] carries the updated player row;
 * [AdminProfileSaved] carries the new display name. [InvalidInput] and [Unauthorized] are the
 * expected rejections, kept apart so the screen can phrase them differently; [Saved] is a save
 * without a returned payload.
 */
sealed interface SettingsResult {
    /**
     * The two profile variants carry different payloads because a player save returns the whole
     * row, while an admin save returns only the name.
     */
    data class PlayerProfileSaved(val player: TabletPlayerDto) : SettingsResult
    data class AdminProfileSaved(val displayName: String) : SettingsResult
    data object Saved : SettingsResult
    data object InvalidInput : SettingsResult
    /**
     * Kept apart from Unreachable, so an auth rejection is not shown as a network failure.
     */
    data object Unauthorized : SettingsResult
    data object Unreachable : SettingsResult
}
