@file:JvmName("LocalAdminAccessStoreKt")

package de.jalrabex.app.data.device

import de.jalrabex.app.data.model.TabletAdminDto
import java.util.Base64

// One admin per line; fields are URL-safe Base64 and separated by '|'.
internal fun encodeAdmins(admins: List<TabletAdminDto>): String {
    // Each field is Base64-encoded, so emails or names containing '|' or newlines cannot break the
    // line format.
    return admins.joinToString("\n") { admin ->
        listOf(
            admin.id.toString(),
            admin.email.encodePart(),
            admin.displayName.orEmpty().encodePart(),
            admin.tenantRole.orEmpty().encodePart(),
        ).joinToString("|")
    }
}

internal fun decodeAdmins(raw: String?): List<TabletAdminDto> {
    if (raw.isNullOrBlank()) return emptyList()
    return raw.lineSequence().mapNotNull { line ->
        val parts = line.split('|')
        // Lines with a wrong field count or a non-numeric ID are skipped instead of failing the
        // whole list.
        if (parts.size != 4) return@mapNotNull null
        TabletAdminDto(
            id = parts[0].toLongOrNull() ?: return@mapNotNull null,
            email = parts[1].decodePart(),
            displayName = parts[2].decodePart(),
            tenantRole = parts[3].decodePart(),
        )
    }.toList()
}

private fun String.encodePart(): String = Base64.getUrlEncoder().withoutPadding().encodeToString(toByteArray(Charsets.UTF_8))

/**
 * Undecodable fields become empty strings; empty display names and roles come back as "" rather
 * than null.
 */
private fun String.decodePart(): String {
    return runCatching { Base64.getUrlDecoder().decode(this).toString(Charsets.UTF_8) }.getOrDefault("")
}
