/*
 * Writes a RealmValue that is already encoded straight into the MessageDb property at the given
 * key. It does no conversion, copying or validity check of its own, so the caller must build the
 * value with the property's type.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.pririnor.pririnor_sdk.datasource.database.models

import io.realm.kotlin.internal.RealmObjectHelper
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.RealmValue

class MessageDbRealmValueSetter(private val obj: RealmObjectReference<*>, private val key: Long) :
        (RealmValue) -> Unit {
    override fun invoke(realmValue: RealmValue) {
        RealmObjectHelper.setValueTransportByKey(obj, PropertyKey(key), realmValue)
    }
}
