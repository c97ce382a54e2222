/*
 * Lazily creates one shared EpsonSlipPrinter with double-checked locking; contexts passed on later
 * calls are ignored.
 */
package de.jalrabex.app.printer

import android.content.Context

object PrinterModule {
    @Volatile
    private var instance: SlipPrinter? = null

    fun printer(context: Context): SlipPrinter =
        instance ?: synchronized(this) {
            instance ?: EpsonSlipPrinter(context.applicationContext).also { instance = it }
        }
}
