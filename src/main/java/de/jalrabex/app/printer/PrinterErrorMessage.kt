/*
 * Maps exceptions from printer network calls to an availability flag and German user messages.
 * Null and non-IO errors count as not unavailable and get the caller's fallback text.
 */
package de.jalrabex.app.printer

import java.io.IOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

object PrinterErrorMessage {

    /**
     * Every listed type is an IOException, so any IOException returns true, and the specific cases
     * do not change the result.
     */
    fun isPrinterUnavailable(error: Throwable?): Boolean = when (error) {
        is ConnectException,
        is SocketTimeoutException,
        is NoRouteToHostException,
        is UnknownHostException,
        is IOException -> true
        else -> false
    }

    /**
     * The subclass cases come before IOException, so the more specific message wins; a
     * SocketTimeoutException, for example, gets the power, paper and network hint.
     */
    fun toPrinterUiMessage(
        error: Throwable?,
        fallback: String
    ): String = when (error) {
        is UnknownHostException ->
            "Drucker nicht gefunden. Bitte die IP-Adresse prüfen."

        is ConnectException ->
            "Keine Verbindung zum Drucker. Ist er an und im selben WLAN?"

        is NoRouteToHostException ->
            "Drucker im Netzwerk nicht erreichbar. WLAN und IP-Adresse prüfen."

        is SocketTimeoutException ->
            "Der Drucker antwortet nicht. Bitte Strom, Papier und Netzwerk prüfen."

        is IOException ->
            "Verbindung zum Drucker unterbrochen. Bitte erneut versuchen."

        else -> fallback
    }
}
