/*
 * Request body for an admin renaming their own display name.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

data class UpdateAdminProfileRequest(@SerializedName("display_name") val displayName: String)
