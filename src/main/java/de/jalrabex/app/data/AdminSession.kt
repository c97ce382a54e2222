package de.jalrabex.app.data

/** Admin session after successful account login. */
data class AdminSession(
    val accessToken: String,
    val refreshToken: String,
    val email: String,
    val displayName: String? = null,
    val tenantName: String? = null,
)
