/*
 * Application subclass with no members, so it keeps the framework's default behaviour.
 */
package de.jalrabex.app

import android.app.Application

class BuliApplication : Application()
