// Stand-in for an Epson ePOS slip printer on loopback: the ePOS-Print HTTP endpoint the app posts
// its SOAP documents to, and a raw TCP port for ESC/POS bytes. Keeps everything it received.
package de.jalrabex.stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

class PrinterStandIn(eposPort: Int = 0, rawPort: Int = 0) {
    private val wantedEposPort = eposPort
    private val wantedRawPort = rawPort
    private var http: HttpServer? = null
    private var raw: ServerSocket? = null

    /** Bodies of the ePOS-Print requests (SOAP envelopes), oldest first. */
    val eposRequests: MutableList<String> = CopyOnWriteArrayList()

    /** The bytes of each raw connection (ESC/POS), oldest first. */
    val rawJobs: MutableList<ByteArray> = CopyOnWriteArrayList()

    /** While set, ePOS requests are answered as failed with this code (e.g. "EPTR_REC_EMPTY"). */
    @Volatile var errorCode: String? = null

    val eposPort: Int get() = http?.address?.port ?: wantedEposPort
    val rawPort: Int get() = raw?.localPort ?: wantedRawPort

    fun start(): PrinterStandIn = apply {
        val loopback = InetAddress.getLoopbackAddress()
        http = HttpServer.create(InetSocketAddress(loopback, wantedEposPort), 0).apply {
            createContext("/cgi-bin/epos/service.cgi") { ex ->
                ex.use {
                    if (ex.requestMethod != "POST") {
                        ex.sendResponseHeaders(405, -1)
                        return@use
                    }
                    eposRequests += ex.requestBody.readBytes().toString(Charsets.UTF_8)
                    val code = errorCode
                    // Every answer carries the same status and battery values, whatever was
                    // posted, whereas a real ePOS printer reports its current state in them.
                    val answer = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                        "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>" +
                        "<response success=\"${code == null}\" code=\"${code.orEmpty()}\" status=\"251658262\" battery=\"0\"" +
                        " xmlns=\"http://www.epson-pos.com/schemas/2011/03/epos-print\"/></s:Body></s:Envelope>"
                    val bytes = answer.toByteArray(Charsets.UTF_8)
                    ex.responseHeaders.add("Content-Type", "text/xml; charset=utf-8")
                    ex.sendResponseHeaders(200, bytes.size.toLong())
                    ex.responseBody.write(bytes)
                }
            }
            start()
        }
        val socket = ServerSocket(wantedRawPort, 50, loopback)
        raw = socket
        thread(isDaemon = true, name = "printer-stand-in-raw") {
            while (!socket.isClosed) {
                val client = runCatching { socket.accept() }.getOrNull() ?: break
                runCatching { client.use { it.soTimeout = 10_000; rawJobs += it.getInputStream().readBytes() } }
            }
        }
    }

    fun stop() {
        http?.stop(0)
        http = null
        raw?.close()
        raw = null
    }
}
