package de.jalrabex.app.data.model

/**
 * Pairing body with the code shown in the admin web; a String so leading zeros survive.
 */
data class TabletPairRequest(val code: String)
