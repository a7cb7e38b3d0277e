/*
 * Keeps the client key in a multiplatform Settings store under the client_id key.
 */
package com.pririnor.pririnor_sdk.datasource.cache.multiplatform_settings

import com.russhwolf.settings.Settings

class PreferenceManagerImpl(private val settings: Settings) : PreferenceManager{
    companion object {
        const val CLIENT_ID = "client_id"
    }

    override var clientKey: String?
        get() = settings.getStringOrNull(CLIENT_ID)
        set(value) {
            // Assigning null deletes the entry rather than storing a value, so a later read
            // returns null.
            value?.let {
                settings.putString(CLIENT_ID, it)
            } ?: run { remove(CLIENT_ID) }
        }


    private fun remove(key: String) {
        settings.remove(key)
    }

    override fun clearPreferences() {
        // Wipes every key in the store, not only client_id.
        settings.clear()
    }
}
