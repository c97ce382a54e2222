package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

/** Ein Rotations-Bildschirm (eine „Folie") mit Zeilen. */
data class AttractScreenDto(
    val name: String? = null,
    @SerializedName("background_color") val backgroundColor: String? = null,
    val lines: List<AttractLineDto>? = null,
)
