/*
 * Builds one shared HTTP stack for the backend. An OkHttpClient gets fixed timeouts, a header
 * interceptor that stamps the app version and a logging interceptor, and Retrofit binds it to
 * BuliApi with Gson conversion. The client property must stay above api, because object properties
 * initialise top to bottom.
 */
package de.jalrabex.app.data.api

import de.jalrabex.app.BuildConfig
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiModule {
    const val CONNECT_TIMEOUT_SECONDS = 15L
    const val READ_TIMEOUT_SECONDS = 30L
    const val WRITE_TIMEOUT_SECONDS = 30L
    /**
     * The call timeout caps the whole exchange, so a call can end at 45 seconds even when no
     * single connect, read or write phase exceeds its own limit.
     */
    const val CALL_TIMEOUT_SECONDS = 45L
    const val APP_VERSION_NAME_HEADER = "X-App-Version"
    const val APP_VERSION_CODE_HEADER = "X-App-Version-Code"

    private val client: OkHttpClient = newClient(
        loggingLevel = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BASIC else HttpLoggingInterceptor.Level.NONE,
        appVersionName = BuildConfig.VERSION_NAME,
        appVersionCode = BuildConfig.VERSION_CODE,
    )

    /**
     * Retrofit rejects a base URL whose path lacks a trailing slash; with one, relative paths like
     * api/v1/me resolve beneath the base path.
     */
    val api: BuliApi = Retrofit.Builder()
        .baseUrl(BuildConfig.API_BASE_URL.ensureTrailingSlash())
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(BuliApi::class.java)

    // Neuer OkHttpClient mit übergebenem Logging-Level. Wird im Produktiv-Build
    // mit NONE instanziiert (keine Match-, Player- oder Admin-Daten im Logcat).
    // Leere Versionsnamen und nicht-positive Versionscodes werden nicht als Header gesendet.
    internal fun newClient(
        loggingLevel: HttpLoggingInterceptor.Level,
        appVersionName: String? = null,
        appVersionCode: Int? = null,
    ): OkHttpClient {
        return OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .callTimeout(CALL_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .addInterceptor(
                Interceptor { chain ->
                    val request = chain.request().newBuilder()
                    // The name is trimmed first, so a blank name sends nothing and " 1.2 " is sent
                    // as "1.2"; header() replaces any value already set under that name.
                    appVersionName?.trim()?.takeIf(String::isNotEmpty)?.let { versionName ->
                        request.header(APP_VERSION_NAME_HEADER, versionName)
                    }
                    appVersionCode?.takeIf { it > 0 }?.let { versionCode ->
                        request.header(APP_VERSION_CODE_HEADER, versionCode.toString())
                    }
                    chain.proceed(request.build())
                },
            )
            .addInterceptor(
                HttpLoggingInterceptor().apply {
                    // This interceptor is added after the version interceptor, so the logged
                    // request already carries both version headers.
                    level = loggingLevel
                },
            )
            .build()
    }
}

private fun String.ensureTrailingSlash(): String {
    return if (endsWith("/")) this else "$this/"
}
