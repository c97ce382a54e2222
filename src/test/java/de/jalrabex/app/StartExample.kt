package de.jalrabex.app

import org.junit.Test

/**
 * The start command's example (not part of the test run): starts the stand-ins, launches
 * MainActivity and prints the texts of the first screen.
 */
class StartExample : AppTestBase() {
    @Test
    fun start() {
        // A missing property gives false, so the example starts unpaired unless it is asked
        // otherwise.
        launch(paired = System.getProperty("start.paired").toBoolean())
        await { screenTexts().isNotEmpty() }
        // Waits for the first screen to settle so the printed texts are its final ones.
        compose.waitForIdle()
        println("API stand-in: ${api.baseUrl}  printer stand-in: 127.0.0.1:${printer.eposPort}")
        screenTexts().forEach(::println)
    }
}
