package de.jalrabex.app

import android.content.Context
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.jalrabex.app.data.AppRepository
import de.jalrabex.app.data.PairOutcome
import de.jalrabex.app.data.api.ApiModule
import de.jalrabex.app.data.device.DeviceStateStore
import de.jalrabex.app.printer.EpsonSlipPrinter
import de.jalrabex.app.printer.PrinterModule
import de.jalrabex.app.printer.PrinterSettings
import de.jalrabex.app.printer.SlipDocument
import de.jalrabex.app.printer.SlipPrinter
import de.jalrabex.stubs.AndroidKeyStoreStandIn
import de.jalrabex.stubs.ApiStandIn
import de.jalrabex.stubs.PrinterStandIn
import java.net.URI
import java.time.Duration
import java.time.Instant
import java.util.concurrent.AbstractExecutorService
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Runs the app as its start does: MainActivity on a landscape tablet, against the API and printer
 * stand-ins on loopback (the API on the port of BuildConfig.API_BASE_URL).
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = TABLET)
abstract class AppTestBase {
    /**
     * The rule launches no activity of its own; launch() starts MainActivity, and the rule only
     * drives the waits and node queries.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /** Moves the API stand-in's clock (kick-offs, locks, expiries) against the real one. */
    var serverTimeOffset: Duration = Duration.ZERO
    lateinit var api: ApiStandIn
    lateinit var printer: PrinterStandIn
    var scenario: ActivityScenario<MainActivity>? = null
        private set
    val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun startStandIns() {
        AndroidKeyStoreStandIn.install()
        callApiOnTheCallingThread()
        printOnTheCallingThread(context)
        api = ApiStandIn(URI(BuildConfig.API_BASE_URL).port, clock = { Instant.now().plus(serverTimeOffset) }).start()
        printer = PrinterStandIn().start()
    }

    @After
    fun stopStandIns() {
        try {
            scenario?.close()
        } finally {
            // The checks cover a @Before that failed before assigning these.
            if (::printer.isInitialized) printer.stop()
            if (::api.isInitialized) api.stop()
        }
    }

    /** Pairs the tablet with the stand-in's code, as the pairing screen would. */
    fun pair() = assertEquals(PairOutcome.Paired, runBlocking { repository().pairTablet(PAIRING_CODE) })

    /**
     * Each call builds a fresh repository over the shared ApiModule.api. The new DeviceStateStore
     * reads the same stored state.
     */
    fun repository() = AppRepository(ApiModule.api, DeviceStateStore(context))

    fun launch(paired: Boolean = true) {
        // Pairing goes through the repository before the activity starts, so the first screen
        // already sees a paired tablet.
        if (paired) pair()
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /** Waits for [condition], running the main looper's due work (broadcasts, posts) on the way. */
    fun await(timeoutMillis: Long = 20_000, condition: () -> Boolean) = compose.waitUntil(timeoutMillis = timeoutMillis) {
        // Without idling the main looper here, posted work and broadcasts would never run while
        // waitUntil polls.
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    /**
     * Taps the button or card with [text], scrolling it into view first where it sits in a scrolling
     * list. The tests run the app's coroutines unconfined, so work that ends on another thread (a save
     * after its outbox write) may show its message before it enables the buttons again:
     * a tap waits for an enabled target.
     */
    fun click(text: String) {
        // Only the wait asks for isEnabled. The node below then matches any clickable node with
        // the text, and onNode fails if more than one matches.
        await { compose.onAllNodes(hasText(text) and hasClickAction() and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasText(text) and hasClickAction()).run {
            // performScrollTo fails without a scrollable ancestor, so it is called only inside
            // one.
            if (hasAnyAncestor(hasScrollAction()).matches(fetchSemanticsNode())) performScrollTo()
            performClick()
        }
    }

    /**
     * Without substring, the whole text of a node must equal text.
     */
    fun waitForText(text: String, substring: Boolean = false) =
        await { compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }

    /** Every text on the screen, in layout order. */
    fun screenTexts(): List<String> {
        fun collect(node: SemanticsNode): List<String> =
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::collect)
        // The unmerged tree lists the texts inside buttons and cards one by one. They come depth
        // first, a node's own texts before its children's.
        return collect(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
    }

    companion object {
        const val PAIRING_CODE = "123456"

        /**
         * Compose tests run the app's coroutines unconfined, so a response arriving on an OkHttp
         * thread would go on to recompose and lay out the UI there, racing the test thread. The
         * app's API client therefore runs its calls inline, on the thread that makes them.
         */
        private fun callApiOnTheCallingThread() {
            // The field is read by name, so renaming ApiModule's client field makes this throw
            // NoSuchFieldException.
            val client = ApiModule::class.java.getDeclaredField("client").apply { isAccessible = true }.get(ApiModule)
            // The field is private to OkHttp's Dispatcher. Once set, enqueued calls run on the
            // thread that enqueues them.
            Dispatcher::class.java.getDeclaredField("executorServiceOrNull").apply { isAccessible = true }
                .set((client as OkHttpClient).dispatcher, InlineExecutor)
        }

        /**
         * The app's printer does its socket work on Dispatchers.IO, and the screen that printed would
         * go on there for the same reason; the tests wrap it, so a print, test print or search
         * answers on the thread that asked.
         */
        private fun printOnTheCallingThread(context: Context) {
            val printer = EpsonSlipPrinter(context)
            PrinterModule::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(
                PrinterModule,
                object : SlipPrinter {
                    // runBlocking holds the calling thread until the real printer's IO work ends,
                    // so the caller resumes on its own thread.
                    override suspend fun printDocument(settings: PrinterSettings, document: SlipDocument) =
                        runBlocking { printer.printDocument(settings, document) }
                    override suspend fun printTest(settings: PrinterSettings, tenantName: String?) =
                        runBlocking { printer.printTest(settings, tenantName) }
                    override suspend fun discover(timeoutMillis: Long) = runBlocking { printer.discover(timeoutMillis) }
                },
            )
        }

        private object InlineExecutor : AbstractExecutorService() {
            /**
             * Runs each command synchronously on the calling thread.
             */
            override fun execute(command: Runnable) = command.run()
            /**
             * Shutdown is a no-op, so the one shared executor keeps working across every test's
             * client use.
             */
            override fun shutdown() = Unit
            override fun shutdownNow(): List<Runnable> = emptyList()
            override fun isShutdown() = false
            override fun isTerminated() = false
            override fun awaitTermination(timeout: Long, unit: TimeUnit) = true
        }
    }
}

/**
 * A landscape tablet of 1280 by 800 dp at mdpi density.
 */
const val TABLET = "w1280dp-h800dp-land-mdpi"
