package de.jalrabex.app.data.model

/**
 * Admin login body; e-mail and password go in the body, not in a header.
 */
data class AdminLoginRequest(
    val email: String,
    val password: String,
)
