package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

/** Die Attract-Konfiguration. Alle Felder optional. */
data class AttractConfigDto(
    val enabled: Boolean? = null,
    val headline: String? = null,
    val welcome: String? = null,
    @SerializedName("background_color") val backgroundColor: String? = null,
    @SerializedName("accent_color") val accentColor: String? = null,
    @SerializedName("text_color") val textColor: String? = null,
    @SerializedName("idle_timeout_seconds") val idleTimeoutSeconds: Int? = null,
    @SerializedName("player_logout_timeout_seconds") val playerLogoutTimeoutSeconds: Int? = null,
    @SerializedName("slide_interval_seconds") val slideIntervalSeconds: Int? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
    val screens: List<AttractScreenDto>? = null,
)
