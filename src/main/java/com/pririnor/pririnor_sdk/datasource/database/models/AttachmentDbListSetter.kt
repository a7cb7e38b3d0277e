/*
 * Replaces a RealmAny list property of a managed AttachmentDb with the list in the stored value.
 * invoke takes the native list for the property key, clears it, and then inserts each element from
 * index 0 through a list operator using the stored update policy and cache.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.pririnor.pririnor_sdk.datasource.database.models

import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.UnmanagedToManagedObjectCache
import io.realm.kotlin.internal.realmAnyListOperator
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.RealmInterop
import io.realm.kotlin.types.RealmAny

class AttachmentDbListSetter(
        private val obj: RealmObjectReference<AttachmentDb>,
        private val key: Long,
        private val `value`: Any?,
        private val updatePolicy: UpdatePolicy,
        private val cache: UnmanagedToManagedObjectCache
    ) : (RealmAny) -> Any? {
        /**
         * listRef is unused, and the result is whatever insertAll returns. A null stored value
         * makes the !! throw before anything is inserted.
         */
        override fun invoke(listRef: RealmAny): Any? {
            val nativePtr = RealmInterop.realm_set_list(obj.objectPointer, PropertyKey(key))
            RealmInterop.realm_list_clear(nativePtr)
            val operator =
                    realmAnyListOperator(obj.mediator, obj.owner, nativePtr, false, false)
            return operator.insertAll(0, (value as RealmAny?)!!.asList(), updatePolicy, cache)
        }
    }
