/*
 * Abstracts persistent storage of the client key and clearing all stored preferences.
 */
package com.pririnor.pririnor_sdk.datasource.cache.multiplatform_settings

interface PreferenceManager {
    var clientKey: String?
    fun clearPreferences()
}
