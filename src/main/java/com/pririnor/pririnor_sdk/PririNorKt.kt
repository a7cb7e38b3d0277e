/*
 * Builds and tears down the SDK instance on Android. create passes one settings object to every
 * part: an HTTP-backed API service, a WebSocket-backed socket service, a preference store built
 * from the context, and a database built from the settings. The message and client repositories
 * share the same API service. flushAll builds its own preference store and database, clears both,
 * then closes the database.
 */
package com.pririnor.pririnor_sdk

import android.content.Context

import com.pririnor.pririnor_sdk.datasource.cache.multiplatform_settings.PreferenceManagerImpl
import com.pririnor.pririnor_sdk.datasource.network.HttpClient
import com.pririnor.pririnor_sdk.datasource.network.WebSocket
import com.pririnor.pririnor_sdk.datasource.services.ApiServiceImpl
import com.pririnor.pririnor_sdk.datasource.services.SocketAdapterImpl
import com.pririnor.pririnor_sdk.datasource.utils.MultiplatformSettingsWrapper
import com.pririnor.pririnor_sdk.datasource.utils.database
import com.pririnor.pririnor_sdk.repositories.ClientRepositoryImpl
import com.pririnor.pririnor_sdk.repositories.MessageRepositoryImpl
import com.pririnor.pririnor_sdk.services.SocketServiceImpl

import io.github.aakira.napier.DebugAntilog
import io.github.aakira.napier.Napier

fun PririNor.Companion.create(
  settings: Settings,
  context: Context
): IPririNor {
    val api = ApiServiceImpl(HttpClient(settings), settings)

  // withLog is nullable, and null counts as off, so only true installs the debug logger.
  if (settings.withLog == true) {
    Napier.base(DebugAntilog())
  }

  return PririNor(
    preferenceManager = PreferenceManagerImpl(
      MultiplatformSettingsWrapper(context).createSettings()
    ),
    socketService = SocketServiceImpl(
      socketAdapter = SocketAdapterImpl(WebSocket(settings)),
      settings = settings
    ),
    messageRepository = MessageRepositoryImpl(
      settings = settings,
      database = database(settings = settings),
      apiService = api
    ),
    clientRepository = ClientRepositoryImpl(
        settings,
        api
    ),
    settings = settings
  )
}

suspend fun PririNor.Companion.flushAll(
  context: Context
) {
  val preferenceManager = PreferenceManagerImpl(
    MultiplatformSettingsWrapper(context).createSettings()
  )
  val databaseImpl = database()

  preferenceManager.clearPreferences()
  MessageRepositoryImpl.flushMessage(databaseImpl)
  // Closed last because flushMessage still needs the database open.
  databaseImpl.close()
}
