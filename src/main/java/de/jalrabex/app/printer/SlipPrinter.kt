package de.jalrabex.app.printer

/**
 * Plattformneutrale Druck-API. Die konkrete Implementation liefert jede
 * Plattform selbst.
 */
interface SlipPrinter {

    /** Druckt ein beliebiges [SlipDocument]. */
    suspend fun printDocument(
        settings: PrinterSettings,
        document: SlipDocument,
    ): PrintResult

    /** Druckt eine Probeseite, optional mit dem Namen des Tenants. */
    suspend fun printTest(settings: PrinterSettings, tenantName: String? = null): PrintResult

    /** Sucht erreichbare Drucker; [timeoutMillis] begrenzt die Suchdauer. */
    suspend fun discover(timeoutMillis: Long = 4_000L): List<DiscoveredPrinter>
}
