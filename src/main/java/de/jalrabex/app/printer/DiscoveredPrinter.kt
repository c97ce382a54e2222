/*
 * Display name and IPv4 address of a printer found during discovery.
 */
package de.jalrabex.app.printer

data class DiscoveredPrinter(
    val name: String,
    val ipAddress: String
)
