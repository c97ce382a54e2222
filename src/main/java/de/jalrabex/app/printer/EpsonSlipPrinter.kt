/*
 * Finds printers on the local network and prints slip documents to them. Discovery gathers mDNS
 * service callbacks through a channel and resolves each one to an IPv4 address. If none resolve,
 * it probes the device's own /24 subnet instead. Printing turns a SlipDocument into an ePOS-Print
 * SOAP envelope, posted over HTTP and then HTTPS. Only when that gives no verdict does it write an
 * ESC/POS byte stream to port 9100. Printer replies become an internal EposOutcome and then a
 * PrintResult with a German user message. Beyond the application context, all state is local to
 * each call.
 */
package de.jalrabex.app.printer

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.net.wifi.WifiManager
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.Inet4Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL
import java.security.cert.X509Certificate
import java.time.LocalDateTime
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Width of a rule line in characters, used by both output formats; a '-' rule becomes 42 dashes.
 * Text lines are not wrapped or cut to this width.
 */
private const val COLUMNS = 42

/**
 * Epson printer implementation: ePOS-Print over HTTP(S) for documents, with raw ESC/POS on
 * port 9100 as a fallback. Printers are found via mDNS, or by a subnet scan if mDNS finds none.
 */
class EpsonSlipPrinter(context: Context) : SlipPrinter {

    /**
     * Only the application context is kept, so a shared instance holds no activity. It is used for
     * the NsdManager and WifiManager lookups.
     */
    private val appContext = context.applicationContext

    /**
     * The mDNS phase always uses the whole timeoutMillis. The channel is closed only in the
     * finally block, so the loop ends only when the timeout fires. The subnet scan then runs after
     * that, so a call with no mDNS results takes longer than timeoutMillis. Without an NsdManager
     * the method returns an empty list at once and skips the scan as well.
     */
    override suspend fun discover(timeoutMillis: Long): List<DiscoveredPrinter> =
        withContext(Dispatchers.IO) {
            val nsd = appContext.getSystemService(Context.NSD_SERVICE) as? NsdManager
                ?: return@withContext emptyList()
            // The lock may be null, when there is no WifiManager or acquiring fails. Discovery
            // still goes ahead, and releaseMulticastLock accepts null.
            val multicastLock = acquireMulticastLock()
            // Ergebnisse laufen über einen Channel zu
            val channel = Channel<NsdServiceInfo>(capacity = Channel.UNLIMITED)
            // Keyed by IPv4 address, so a printer announced under both service types, or found
            // twice, gives one entry. A later resolve overwrites the earlier name.
            val findings = LinkedHashMap<String, DiscoveredPrinter>()

            // Each service type gets its own listener. A type whose discoverServices call throws
            // is dropped, so the list holds only listeners that must be stopped later.
            val listeners = SERVICE_TYPES.mapNotNull { type ->
                val listener = discoveryListener(channel)
                try {
                    nsd.discoverServices(type, NsdManager.PROTOCOL_DNS_SD, listener)
                    listener
                } catch (_: Throwable) {
                    null
                }
            }

            try {
                // Resolves run one after another inside this loop, each taking up to
                // RESOLVE_TIMEOUT_MS. A slow resolve uses up part of the shared budget, and
                // services queued behind it may not be reached before the timeout.
                withTimeoutOrNull(timeoutMillis) {
                    for (info in channel) {
                        resolveService(nsd, info)?.let { printer ->
                            findings[printer.ipAddress] = printer
                        }
                    }
                }
            } finally {
                // Discovery is stopped before the channel closes, and a callback arriving after
                // close makes trySend fail quietly. Each stop is wrapped on its own, so one
                // failing listener cannot skip the lock release.
                listeners.forEach { runCatching { nsd.stopServiceDiscovery(it) } }
                channel.close()
                releaseMulticastLock(multicastLock)
            }

            // The subnet scan is only a fallback: a single mDNS hit is enough to skip it.
            if (findings.isEmpty()) {
                scanRawPrinters(timeoutMillis).forEach { printer ->
                    findings[printer.ipAddress] = printer
                }
            }

            // Sorted case-insensitively by display name; for scan results the name is the IP
            // string itself.
            findings.values.sortedBy { it.name.lowercase() }
        }

    /**
     * Only found services are forwarded to the shared channel. A failed start or a lost service is
     * ignored, so it simply produces no entries.
     */
    private fun discoveryListener(
        channel: Channel<NsdServiceInfo>,
    ) =
        object : NsdManager.DiscoveryListener {
            override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {}
            override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {}
            override fun onDiscoveryStarted(serviceType: String) {}
            // Kein Resolve direkt im Callback: gefundene Dienste werden nur weitergereicht.
            override fun onServiceFound(serviceInfo: NsdServiceInfo) {
                // With an unlimited channel, trySend fails only after the channel is closed, and
                // that failure result is discarded.
                channel.trySend(serviceInfo)
            }
            override fun onServiceLost(serviceInfo: NsdServiceInfo?) {}
            override fun onDiscoveryStopped(serviceType: String) {}
        }

    /**
     * Löst einen gefundenen Dienst auf, höchstens [RESOLVE_TIMEOUT_MS] lang; bleibt die
     * Antwort aus, ergibt das null.
     */
    @Suppress("DEPRECATION")
    private suspend fun resolveService(
        nsd: NsdManager,
        info: NsdServiceInfo,
    ): DiscoveredPrinter? =
        withTimeoutOrNull(RESOLVE_TIMEOUT_MS) {
            // Bridges the callback API to a suspend call. The isActive checks prevent a second
            // resume, for example after the timeout has already cancelled the coroutine.
            suspendCancellableCoroutine { continuation ->
                val listener = object : NsdManager.ResolveListener {
                    override fun onResolveFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
                        if (continuation.isActive) continuation.resume(null)
                    }

                    override fun onServiceResolved(serviceInfo: NsdServiceInfo) {
                        // Only IPv4 hosts count. A null or IPv6 host gives a null printer, which
                        // the discover loop skips.
                        val ip = (serviceInfo.host as? Inet4Address)?.hostAddress
                        val printer = ip?.let {
                            // The name falls back to the IP when the service name is null or
                            // blank.
                            DiscoveredPrinter(
                                name = serviceInfo.serviceName?.takeIf { name -> name.isNotBlank() } ?: it,
                                ipAddress = it,
                            )
                        }
                        if (continuation.isActive) continuation.resume(printer)
                    }
                }
                // If the resolveService call itself throws, the coroutine resumes with null at
                // once instead of waiting out the timeout.
                runCatching { nsd.resolveService(info, listener) }
                    .onFailure { if (continuation.isActive) continuation.resume(null) }
            }
        }

    // Multicast-Lock, damit mDNS-Antworten über WLAN ankommen
    private fun acquireMulticastLock(): WifiManager.MulticastLock? {
        val wifi = appContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager ?: return null
        return runCatching {
            // The lock is not reference-counted, so the single release in releaseMulticastLock
            // frees it. Any exception during creation or acquire yields null.
            wifi.createMulticastLock("buli-printer-discovery").apply {
                setReferenceCounted(false)
                acquire()
            }
        }.getOrNull()
    }

    private fun releaseMulticastLock(lock: WifiManager.MulticastLock?) {
        runCatching {
            // The isHeld check skips releasing a lock that is not held, and runCatching swallows
            // anything release throws.
            if (lock != null && lock.isHeld) {
                lock.release()
            }
        }
    }

    /**
     * Builds a test slip with the current local time and the printer label. It then takes the same
     * path as any document, including the raw fallback.
     */
    override suspend fun printTest(
        settings: PrinterSettings,
        tenantName: String?,
    ): PrintResult = printDocument(
        settings,
        SlipFormatter.testSlip(tenantName, settings.label(), LocalDateTime.now()),
    )

    override suspend fun printDocument(
        settings: PrinterSettings,
        document: SlipDocument,
    ): PrintResult = withContext(Dispatchers.IO) {
        val label = settings.label()
        val ip = settings.ipAddress
        // A blank or whitespace-only IP fails at once, without any network access.
        if (ip.isBlank()) {
            return@withContext PrintResult.Failure(label, "Bitte Drucker wählen")
        }

        // Only IOException is turned into Unavailable here. Any other exception from building or
        // sending reaches the caller.
        val outcome = try {
            sendEpos(ip, EposPrintDocumentBuilder.build(document))
        } catch (_: IOException) {
            EposOutcome.Unavailable
        }

        // Printed and Rejected end the call. Rejected means the printer answered with an error
        // code, so raw printing is not tried and that code's message is returned.
        when (outcome) {
            EposOutcome.Printed -> return@withContext PrintResult.Success(label)
            is EposOutcome.Rejected -> return@withContext PrintResult.Failure(label, outcome.message)
            EposOutcome.Unavailable -> Unit // fall back to raw printing on port 9100
        }

        // Success here only means the bytes were written to the socket. The raw path reads no
        // status back, so an empty paper roll or an open cover is not reported.
        try {
            sendRaw(ip, EscPosCommandBuilder.build(document))
            PrintResult.Success(label)
        } catch (_: IOException) {
            PrintResult.Failure(label, "Drucker nicht erreichbar.")
        }
    }

    // -- Subnet scan for raw printers on port 9100 ------------------------------------------------

    @Suppress("DEPRECATION")
    private suspend fun scanRawPrinters(timeoutMillis: Long): List<DiscoveredPrinter> = coroutineScope {
        // Each early return gives an empty list. The cases are: no WifiManager, no connection
        // info, an IP of 0 (not connected), or an address that yields no three-part prefix.
        val wifi = appContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            ?: return@coroutineScope emptyList()
        val connectionInfo = wifi.connectionInfo ?: return@coroutineScope emptyList()
        val localIp = connectionInfo.ipAddress
        if (localIp == 0) return@coroutineScope emptyList()
        val prefix = ipv4Prefix24(localIp) ?: return@coroutineScope emptyList()
        val localAddress = ipv4Address(localIp)
        // A DHCP gateway of 0 means none is known; otherwise the gateway is skipped like the
        // device's own address.
        val gatewayAddress = wifi.dhcpInfo?.gateway?.takeIf { it != 0 }?.let { ipv4Address(it) }

        // Connect timeout per host: an eighth of the budget, at least 80 ms, at most 220 ms
        val timeoutPerHost = RAW_SCAN_CONNECT_TIMEOUT_MS.coerceAtMost((timeoutMillis / 8).toInt().coerceAtLeast(80))
        // Worked numbers: timeoutMillis 3000 gives 375, which is capped to 220; 400 gives 50,
        // which is raised to 80. At most RAW_SCAN_PARALLELISM probes run at once. Their blocking
        // connects run on the IO dispatcher inherited from discover.
        val semaphore = Semaphore(RAW_SCAN_PARALLELISM)
        (1..254).mapNotNull { host ->
            val ip = "$prefix.$host"
            // Hosts .1 to .254 are scanned, minus the device itself and the gateway.
            if (ip == localAddress || ip == gatewayAddress) {
                null
            } else {
                async {
                    semaphore.withPermit {
                        // One host can take up to four connects: 9100, then 80, 443 and 631 until
                        // one opens. Each connect is bounded by timeoutPerHost. Matches are named
                        // by their IP, and awaitAll keeps ascending host order.
                        if (isLikelyRawPrinter(ip, timeoutPerHost)) {
                            DiscoveredPrinter(name = ip, ipAddress = ip)
                        } else {
                            null
                        }
                    }
                }
            }
        }.awaitAll().filterNotNull()
    }

    /**
     * Any exception counts as closed, whether a timeout, a refusal or a bad address. The socket is
     * closed right after a successful connect.
     */
    private fun isRawPortOpen(ip: String, timeoutMillis: Int): Boolean = runCatching {
        Socket().use { socket ->
            socket.connect(InetSocketAddress(ip, RAW_PORT), timeoutMillis)
        }
        true
    }.getOrDefault(false)

    // Open raw port plus at least one of the typical printer ports (HTTP, HTTPS, IPP)
    private fun isLikelyRawPrinter(ip: String, timeoutMillis: Int): Boolean {
        // Port 9100 is checked first, so a host without it costs a single connect.
        if (!isRawPortOpen(ip, timeoutMillis)) return false
        return PRINTER_HINT_PORTS.any { port -> isPortOpen(ip, port, timeoutMillis) }
    }

    /**
     * Same probe as isRawPortOpen, but for any given port.
     */
    private fun isPortOpen(ip: String, port: Int, timeoutMillis: Int): Boolean = runCatching {
        Socket().use { socket ->
            socket.connect(InetSocketAddress(ip, port), timeoutMillis)
        }
        true
    }.getOrDefault(false)

    /**
     * For an address "a.b.c.d" this returns "a.b.c". An address with no dot gives "", and anything
     * without exactly two dots before the last part gives null.
     */
    private fun ipv4Prefix24(littleEndianAddress: Int): String? {
        val address = ipv4Address(littleEndianAddress) ?: return null
        val prefix = address.substringBeforeLast('.', "")
        return if (prefix.count { it == '.' } == 2) prefix else null
    }

    // WifiManager reports IPv4 addresses as little-endian ints
    private fun ipv4Address(littleEndianAddress: Int): String? {
        val bytes = byteArrayOf(
            (littleEndianAddress and 0xff).toByte(),
            (littleEndianAddress shr 8 and 0xff).toByte(),
            (littleEndianAddress shr 16 and 0xff).toByte(),
            (littleEndianAddress shr 24 and 0xff).toByte(),
        )
        // With exactly four bytes, getByAddress builds the address without a lookup; any failure
        // gives null.
        return runCatching { InetAddress.getByAddress(bytes).hostAddress }.getOrNull()
    }

    // -- ePOS-Print and raw ESC/POS transport -----------------------------------------------------

    private fun sendEpos(ip: String, body: ByteArray): EposOutcome {
        // Tries http first, then https, and returns the first outcome that is not Unavailable. An
        // IOException is remembered and rethrown only if no scheme gives a verdict; any other
        // exception propagates at once. Example: http is refused and https answers 404, so the
        // http IOException is thrown.
        var connectionError: IOException? = null
        for (scheme in EPOS_SCHEMES) {
            val result = runCatching {
                sendEposToEndpoint(ip, scheme, body)
            }.getOrElse { error ->
                if (error is IOException) {
                    // Only the most recent IOException is kept, so an earlier one is overwritten.
                    connectionError = error
                    EposOutcome.Unavailable
                } else {
                    throw error
                }
            }
            if (result != EposOutcome.Unavailable) return result
        }
        // This is reached only when every scheme gave Unavailable.
        connectionError?.let { throw it }
        return EposOutcome.Unavailable
    }

    private fun sendEposToEndpoint(ip: String, scheme: String, body: ByteArray): EposOutcome {
        // The query names the printer device and passes EPOS_DEVICE_TIMEOUT_MS as the timeout
        // parameter.
        val url = URL(
            "$scheme://$ip/cgi-bin/epos/service.cgi?devid=local_printer&timeout=$EPOS_DEVICE_TIMEOUT_MS",
        )
        val connection = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = CONNECT_TIMEOUT_MS
            readTimeout = READ_TIMEOUT_MS
            doOutput = true
            setRequestProperty("Content-Type", "text/xml; charset=utf-8")
            // The SOAPAction header is sent with an empty quoted value.
            setRequestProperty("SOAPAction", "\"\"")
            // HTTPS connections get the companion's SSL context and hostname verifier; plain HTTP
            // skips this block.
            if (this is HttpsURLConnection) {
                sslSocketFactory = trustAllSslContext.socketFactory
                hostnameVerifier = trustAllHostnameVerifier
            }
        }
        return try {
            // IOExceptions from writing or reading propagate to sendEpos. A non-2xx status gives
            // Unavailable, so the next scheme is still tried.
            connection.outputStream.use { it.write(body) }
            if (connection.responseCode !in 200..299) {
                EposOutcome.Unavailable
            } else {
                parseEposResponse(connection.inputStream.use { it.readBytes() }.toString(Charsets.UTF_8))
            }
        } finally {
            // disconnect runs on every path, including when an exception is thrown.
            connection.disconnect()
        }
    }

    /**
     * Writes the whole byte stream and flushes before use closes the socket. Connect or write
     * failures surface as IOException for printDocument to map.
     */
    private fun sendRaw(ip: String, bytes: ByteArray) {
        Socket().use { socket ->
            socket.connect(InetSocketAddress(ip, RAW_PORT), CONNECT_TIMEOUT_MS)
            socket.soTimeout = READ_TIMEOUT_MS
            socket.getOutputStream().apply {
                write(bytes)
                flush()
            }
        }
    }

    private fun parseEposResponse(body: String): EposOutcome {
        // These are plain substring checks, not XML parsing: any success="true" counts as printed.
        // Otherwise the first code attribute anywhere in the body is used. Example:
        // success="false" with code="EPTR_COVER_OPEN" becomes Rejected with the cover message. A
        // reply with neither gives Unavailable, which leads to the raw fallback.
        if ("success=\"true\"" in body) return EposOutcome.Printed
        val code = Regex("""code="([^"]*)"""").find(body)?.groupValues?.getOrNull(1).orEmpty()
        return if (code.isNotBlank()) {
            EposOutcome.Rejected(eposCodeMessage(code))
        } else {
            EposOutcome.Unavailable
        }
    }

    /**
     * Codes not listed get the general message. EX_DEVID and DeviceNotFound share the not-found
     * text.
     */
    private fun eposCodeMessage(code: String): String = when (code) {
        "EX_DEVID" -> "Drucker nicht gefunden. Bitte IP-Adresse prüfen."
        "EX_BADPORT" -> "Drucker antwortet nicht wie erwartet. Bitte Gerät prüfen."
        "DeviceNotFound" -> "Drucker nicht gefunden. Bitte IP-Adresse prüfen."
        "EPTR_REC_EMPTY" -> "Drucker hat kein Papier mehr. Bitte Bonrolle einlegen."
        "EPTR_COVER_OPEN" -> "Druckerdeckel ist offen. Bitte schließen und erneut versuchen."
        "EPTR_MECHANICAL", "EPTR_AUTOMATICAL", "EPTR_UNRECOVERABLE" ->
            "Drucker meldet einen Fehler. Bitte Gerät prüfen und neu starten."
        else -> "Druck fehlgeschlagen. Drucker prüfen (Strom, Papier, Netzwerk)."
    }

    /** Builds an ePOS-Print SOAP envelope from a [SlipDocument]. */
    private object EposPrintDocumentBuilder {
        /**
         * Each SlipLine becomes one element, in document order, inside a SOAP envelope. The result
         * is encoded as UTF-8.
         */
        fun build(doc: SlipDocument): ByteArray {
            val body = buildString {
                append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>")
                append("<epos-print xmlns=\"http://www.epson-pos.com/schemas/2011/03/epos-print\">")
                // A Rule prints COLUMNS copies of its char in the default style; a Feed adds an
                // empty feed element.
                for (line in doc.lines) {
                    when (line) {
                        is SlipLine.Text -> append(textElement(line.text, line.style))
                        is SlipLine.Rule -> append(
                            textElement(line.char.toString().repeat(COLUMNS), SlipStyle()),
                        )
                        SlipLine.Feed -> append("<feed/>")
                    }
                }
                // The cut adds three feed lines before cutting.
                if (doc.cut) {
                    append("<feed line=\"3\"/>")
                    append("<cut type=\"feed\"/>")
                }
                append("</epos-print></s:Body></s:Envelope>")
            }
            return body.toByteArray(Charsets.UTF_8)
        }

        private fun textElement(text: String, style: SlipStyle): String = buildString {
            // Any alignment other than CENTER prints left.
            val align = if (style.align == SlipAlign.CENTER) "center" else "left"
            // Sizes are clamped to 1..8, so magnifyW 0 becomes 1 and 12 becomes 8. Bold is written
            // as em="true" or em="false".
            val width = style.magnifyW.coerceIn(1, 8)
            val height = style.magnifyH.coerceIn(1, 8)
            append("<text align=\"$align\" em=\"${style.bold}\" width=\"$width\" height=\"$height\">")
            append(escapeXml(text))
            append("&#10;") // LF ends the line
            append("</text>")
        }

        /**
         * All five predefined XML entities are escaped, which keeps the text valid inside an
         * element; every other character passes through unchanged.
         */
        private fun escapeXml(text: String): String = buildString(text.length) {
            for (c in text) {
                when (c) {
                    '&' -> append("&amp;")
                    '<' -> append("&lt;")
                    '>' -> append("&gt;")
                    '"' -> append("&quot;")
                    '\'' -> append("&apos;")
                    else -> append(c) // ePOS-Print runs in UTF-8, Umlaute bleiben erhalten
                }
            }
        }
    }

    /** Builds ESC/POS control codes from a [SlipDocument] for raw port 9100 printing. */
    private object EscPosCommandBuilder {
        /**
         * The output opens with ESC @, so settings left over from an earlier job do not carry into
         * this one.
         */
        fun build(doc: SlipDocument): ByteArray {
            val out = ByteArrayOutputStream()
            out.write(esc(0x1B, 0x40)) // ESC @ — initialise printer
            for (line in doc.lines) {
                when (line) {
                    is SlipLine.Text -> writeText(out, line.text, line.style)
                    is SlipLine.Rule -> writeText(out, line.char.toString().repeat(COLUMNS), SlipStyle())
                    // A Feed is a bare LF with no style commands around it.
                    SlipLine.Feed -> out.write(0x0A)
                }
            }
            if (doc.cut) {
                // Here esc simply writes three LF bytes.
                out.write(esc(0x0A, 0x0A, 0x0A)) // feed before the cutter
                out.write(esc(0x1D, 0x56, 0x01)) // GS V 1 — partial cut
            }
            return out.toByteArray()
        }

        private fun writeText(out: ByteArrayOutputStream, text: String, style: SlipStyle) {
            // Alignment, bold and size are set before the text and all reset after the LF. Each
            // line therefore starts from defaults, whatever the line before it used.
            out.write(esc(0x1B, 0x61, if (style.align == SlipAlign.CENTER) 0x01 else 0x00))
            out.write(esc(0x1B, 0x45, if (style.bold) 0x01 else 0x00))
            // GS ! packs width minus one in the high nibble and height minus one in the low
            // nibble. For width 2 and height 3 that is 0x10 or 0x02, giving 0x12.
            val wNibble = (style.magnifyW.coerceIn(1, 8) - 1) shl 4
            val hNibble = style.magnifyH.coerceIn(1, 8) - 1
            out.write(esc(0x1D, 0x21, wNibble or hNibble))
            // After sanitizeAscii every char is printable ASCII, so US_ASCII encodes one byte per
            // char.
            out.write(sanitizeAscii(text).toByteArray(Charsets.US_ASCII))
            out.write(0x0A)
            out.write(esc(0x1D, 0x21, 0x00)) // back to single size
            out.write(esc(0x1B, 0x45, 0x00))
            out.write(esc(0x1B, 0x61, 0x00))
        }

        /** Transliterates German umlauts and typographic characters to ASCII; anything else becomes '?'. */
        private fun sanitizeAscii(text: String): String = buildString(text.length) {
            // Some characters expand: "Müll €" becomes "Muell EUR", so the result can be longer
            // than the input. Tabs and newlines fall outside 0x20..0x7E and become '?'.
            for (c in text) {
                when (c) {
                    'ä' -> append("ae")
                    'ö' -> append("oe")
                    'ü' -> append("ue")
                    'Ä' -> append("Ae")
                    'Ö' -> append("Oe")
                    'Ü' -> append("Ue")
                    'ß' -> append("ss")
                    '€' -> append("EUR")
                    '„', '“', '”' -> append('"')
                    '‚', '‘', '’' -> append('\'')
                    '–', '—' -> append('-')
                    else -> if (c.code in 0x20..0x7E) append(c) else append('?')
                }
            }
        }

        /**
         * toByte keeps only the low eight bits of each Int.
         */
        private fun esc(vararg bytes: Int): ByteArray = ByteArray(bytes.size) { bytes[it].toByte() }
    }

    /**
     * Unavailable means there was no verdict: a failed connection, a non-2xx status or a reply
     * without success or code. It leads to the raw fallback, while Printed and Rejected are final.
     */
    private sealed interface EposOutcome {
        data object Unavailable : EposOutcome
        data object Printed : EposOutcome
        data class Rejected(val message: String) : EposOutcome
    }

    companion object {
        /**
         * Both types are discovered at the same time, each through its own listener.
         */
        private val SERVICE_TYPES = listOf(
            "_pdl-datastream._tcp.",
            "_printer._tcp.",
        )

        /**
         * The order matters: http is tried before https.
         */
        private val EPOS_SCHEMES = listOf("http", "https")
        private const val RAW_PORT = 9100
        /**
         * These connect and read timeouts are shared by the ePOS HTTP requests and the raw socket
         * send.
         */
        private const val CONNECT_TIMEOUT_MS = 4_000
        private const val READ_TIMEOUT_MS = 8_000
        private const val EPOS_DEVICE_TIMEOUT_MS = 10_000
        /**
         * The upper bound on concurrent subnet probes during a scan.
         */
        private const val RAW_SCAN_PARALLELISM = 48
        private const val RAW_SCAN_CONNECT_TIMEOUT_MS = 220
        /**
         * Checked in this order, and the first open port ends the check.
         */
        private val PRINTER_HINT_PORTS = intArrayOf(80, 443, 631)

        // Deckel für mDNS-Resolves
        private const val RESOLVE_TIMEOUT_MS = 2_500L

        private val trustAllHostnameVerifier = HostnameVerifier { _, _ -> true }

        // Lazily initialized trust-all SSL context. Only instantiated when HTTPS is negotiated.
        private val trustAllSslContext: SSLContext by lazy {
            val trustManagers = arrayOf<TrustManager>(
                object : X509TrustManager {
                    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
                    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}
                    override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
                },
            )
            SSLContext.getInstance("TLS").apply {
                init(null, trustManagers, null)
            }
        }
    }
}
