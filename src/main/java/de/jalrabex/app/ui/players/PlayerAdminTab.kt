/*
 * Separates active from archived players; only the Active tab shows the create form.
 */
package de.jalrabex.app.ui.players

enum class PlayerAdminTab {
    Active,
    Archived,
}
