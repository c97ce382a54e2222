package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

/** Eine Zeile eines Rotations-Bildschirms. Alle Felder optional. */
data class AttractLineDto(
    val text: String? = null,
    @SerializedName("margin_top") val marginTop: Int? = null,
    @SerializedName("font_size") val fontSize: Int? = null,
    @SerializedName("font_weight") val fontWeight: String? = null,
    @SerializedName("font_style") val fontStyle: String? = null,
    @SerializedName("text_color") val textColor: String? = null,
    @SerializedName("background_color") val backgroundColor: String? = null,
    val align: String? = null,
    val padding: Int? = null,
    val radius: Int? = null,
)
