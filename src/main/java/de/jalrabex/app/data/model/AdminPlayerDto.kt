/*
 * Describes one player from JSON, with PIN attempt and lockout fields plus avatar initials and
 * color.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

data class AdminPlayerDto(
    val id: Long,
    @SerializedName("tenant_id") val tenantId: Long = 0L,
    @SerializedName("first_name") val firstName: String,
    @SerializedName("last_name") val lastName: String,
    @SerializedName("pin_attempts") val pinAttempts: Int = 0,
    @SerializedName("pin_locked_until") val pinLockedUntil: String? = null,
    @SerializedName("avatar_initials") val avatarInitials: String = "",
    @SerializedName("avatar_color") val avatarColor: String = "",
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("archived_at") val archivedAt: String? = null,
)
