/*
 * Binds one admin to the select callback, giving a no-argument click handler that passes that
 * admin.
 */
package de.jalrabex.app.ui.admin

import de.jalrabex.app.data.model.TabletAdminDto

private class AdminPickerItemClick(
    private val onSelect:
        (
            TabletAdminDto,
        ) -> Unit,
    private val admin: TabletAdminDto,
) : () -> Unit {
    override fun invoke() {
        onSelect(admin)
    }
}
