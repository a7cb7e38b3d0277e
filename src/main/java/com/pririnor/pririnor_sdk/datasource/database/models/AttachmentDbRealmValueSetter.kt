/*
 * Writes a raw realm value to an AttachmentDb property by key. The function-type invoke unwraps a
 * RealmValue to its realm_value_t, and the typed invoke wraps it back into a RealmValue transport
 * for setValueTransportByKey.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.pririnor.pririnor_sdk.datasource.database.models

import io.realm.kotlin.internal.RealmObjectHelper
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.RealmValue
import io.realm.kotlin.internal.interop.realm_value_t

class AttachmentDbRealmValueSetter(
        private val obj: RealmObjectReference<AttachmentDb>,
        private val key: Long
    ) : (Any?) -> Unit {
        fun invoke(value: realm_value_t) {
            RealmObjectHelper.setValueTransportByKey(obj, PropertyKey(key), RealmValue(value))
        }

        override fun invoke(p1: Any?) {
            invoke((p1 as RealmValue).value)
        }
    }
