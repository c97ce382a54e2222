/*
 * Horizontal alignment of a slip line; anything but CENTER prints left.
 */
package de.jalrabex.app.printer

enum class SlipAlign {
    LEFT,
    CENTER,
}
