/*
 * Replaces a RealmAny dictionary property of a managed AttachmentDb with the dictionary in the
 * stored value. invoke takes the native dictionary for the property key, clears it, and then
 * copies each entry in through a map operator using the stored update policy and cache.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.pririnor.pririnor_sdk.datasource.database.models

import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.UnmanagedToManagedObjectCache
import io.realm.kotlin.internal.realmAnyMapOperator
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.RealmInterop
import io.realm.kotlin.types.RealmAny

class AttachmentDbDictionarySetter(
        private val obj: RealmObjectReference<AttachmentDb>,
        private val key: Long,
        private val `value`: Any?,
        private val updatePolicy: UpdatePolicy,
        private val cache: UnmanagedToManagedObjectCache
    ) : (Any?) -> Unit {
        /**
         * The dictRef argument is unused and the source is the constructor's value, which must be
         * a non-null RealmAny holding a dictionary, or the !! throws.
         */
        fun invoke(dictRef: RealmAny) {
            val nativePtr = RealmInterop.realm_set_dictionary(obj.objectPointer, PropertyKey(key))
            RealmInterop.realm_dictionary_clear(nativePtr)
            val operator =
                    realmAnyMapOperator(obj.mediator, obj.owner, nativePtr, false, false)
            operator.putAll((value as RealmAny?)!!.asDictionary(), updatePolicy, cache)
        }

        override fun invoke(p1: Any?) {
            invoke(p1 as RealmAny)
        }
    }
