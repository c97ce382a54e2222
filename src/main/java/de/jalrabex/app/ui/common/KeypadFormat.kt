package de.jalrabex.app.ui.common

internal const val AUTO_SUBMIT_DELAY_MS = 500L

/** Landscape or wide windows: wider in the horizontal direction (600+ dp). */
internal const val WIDE_KEYPAD_MIN_WIDTH_DP = 600
internal const val WIDE_KEYPAD_MIN_KEY_DP = 72
internal const val WIDE_KEYPAD_MAX_KEY_DP = 96

internal fun useWideKeypadLayout(
    maxWidthDp: Int,
    maxHeightDp: Int,
    minWidthDp: Int = WIDE_KEYPAD_MIN_WIDTH_DP,
    minKeyDp: Int = WIDE_KEYPAD_MIN_KEY_DP,
    maxKeyDp: Int = WIDE_KEYPAD_MAX_KEY_DP,
): Boolean {
    // Requires both 600+ dp width and landscape-or-square proportions; a tall 700x900 window stays
    // narrow.
    val wideByWidth = maxWidthDp >= minWidthDp && maxWidthDp >= maxHeightDp
    // Rejects wide layouts whose keys would shrink below 72 dp.
    return wideByWidth && wideKeypadSizeDp(maxWidthDp, maxHeightDp, maxKeyDp) >= minKeyDp
}

/**
 * Largest integer key size (dp) that fits visually:
 * - 3+3 columns on the full width (after padding)
 * - 4 rows vertically with separators
 */
internal fun wideKeypadSizeDp(
    maxWidthDp: Int,
    maxHeightDp: Int,
    maxKeyDp: Int = WIDE_KEYPAD_MAX_KEY_DP,
): Int {
    val horizontalPadding = 64
    val gapTotal = 40
    // Example 800x480: (800-64-40)/2 = 348 per side, byWidth (348-24)/3 = 108, byHeight
    // (480-64-36)/4 = 95, result 95.
    val availableWidthPerSide = ((maxWidthDp - horizontalPadding - gapTotal) / 2).coerceAtLeast(0)
    val byWidth = (availableWidthPerSide - 24) / 3

    val verticalPadding = 64
    val byHeight = (maxHeightDp - verticalPadding - 36) / 4
    return minOf(maxKeyDp, byWidth, byHeight)
}
