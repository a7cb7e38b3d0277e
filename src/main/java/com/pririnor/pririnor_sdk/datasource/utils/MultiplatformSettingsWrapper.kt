/*
 * Wraps the app's private SharedPreferences file named by NAME as a multiplatform Settings store;
 * each createSettings call builds a new wrapper over that same file.
 */
package com.pririnor.pririnor_sdk.datasource.utils

import android.content.Context

import com.russhwolf.settings.Settings
import com.russhwolf.settings.SharedPreferencesSettings

class MultiplatformSettingsWrapper(
    private val context: Context
) {

    companion object {
        internal const val NAME = "c2d_preferences"
    }

    fun createSettings(): Settings =
        SharedPreferencesSettings(
            context.getSharedPreferences(
                NAME, Context.MODE_PRIVATE
            )
        )
}
