package de.jalrabex.app.printer

/**
 * Characters per printed line on the slip.
 */
private const val COLUMNS = 42
