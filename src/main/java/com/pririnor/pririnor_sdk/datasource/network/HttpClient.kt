/*
 * Builds the SDK's Ktor client from Settings. Every request defaults to the configured base host,
 * and bodies are read and written as lenient JSON that skips unknown keys. Type-safe resource
 * routes are enabled, and verbose logging through Napier is added only when logging is switched
 * on.
 */
package com.pririnor.pririnor_sdk.datasource.network

import com.pririnor.pririnor_sdk.Settings
import com.pririnor.pririnor_sdk.datasource.utils.httpEngine
import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.resources.Resources
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

internal fun HttpClient(settings: Settings) = HttpClient(httpEngine()) {
    // Responses with an error status throw an exception instead of being returned, so callers must
    // catch failures.
    expectSuccess = true
    defaultRequest {
        url(settings.baseHost)
    }
    install(ContentNegotiation) {
        json(Json {
            prettyPrint = true
            isLenient = true
            ignoreUnknownKeys = true
        })
    }
    install(Resources)
    // The explicit comparison with true means a null withLog leaves logging off.
    if (settings.withLog == true) {
        install(Logging) {
            level = settings.logLevel
            logger = object : Logger {
                override fun log(message: String) {
                    Napier.v(
                        message = message,
                        tag = "PririNor: Http Client"
                    )
                }
            }
        }
    }
}
