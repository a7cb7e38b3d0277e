/*
 * Writes a prepared RealmValue transport into the MessageDb property at the given key through
 * RealmObjectHelper. The caller must supply a value of the right type, and the memory behind it
 * must still be live.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.pririnor.pririnor_sdk.datasource.database.models

import io.realm.kotlin.internal.RealmObjectHelper
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.RealmValue

class MessageDbRealmValueTransportSetter(private val obj: RealmObjectReference<*>, private val key: Long) :
        (RealmValue) -> Unit {
    override fun invoke(realmValue: RealmValue) {
        RealmObjectHelper.setValueTransportByKey(obj, PropertyKey(key), realmValue)
    }
}
