/*
 * Writes one object link on a MessageDb from a RealmAny that holds a realm object. invoke takes
 * the object out and checks that the owner is still valid. A managed object must come from the
 * owner's realm version; an unmanaged one is first copied into the live realm using the update
 * policy and the shared import cache. The resulting reference is packed into a native transport
 * and written by property key.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.pririnor.pririnor_sdk.datasource.database.models

import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.internal.RealmObjectHelper
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.copyToRealm
import io.realm.kotlin.internal.realmObjectReference
import io.realm.kotlin.internal.interop.JvmMemTrackingAllocator
import io.realm.kotlin.internal.interop.MemTrackingAllocator
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.types.BaseRealmObject
import io.realm.kotlin.types.RealmAny

@Suppress("UNCHECKED_CAST")
class MessageDbObjectSetter(
        private val obj: RealmObjectReference<*>,
        private val key: Long,
        private val updatePolicy: UpdatePolicy,
        private val cache: MutableMap<*, *>
    ) : (RealmAny) -> Unit {
        override fun invoke(realmValue: RealmAny) {
            // A RealmAny holding null leaves realmObject and objRef null, so a null reference is
            // what gets written.
            val value: BaseRealmObject? = realmValue.asRealmObject(BaseRealmObject::class)
            // The owner's validity is checked before any copy, so a deleted or closed owner fails
            // before anything is imported.
            obj.checkValid()

            val mediator = obj.mediator
            val realmReference = obj.owner

            // Managed objects must belong to this realm version; unmanaged ones are copied in first
            val realmObject = value?.let { element ->
                element.realmObjectReference?.let { elementReference ->
                    if (elementReference.owner != realmReference) {
                        throw IllegalArgumentException(
                            "Cannot import an outdated object. Use findLatest(object) to find an\n" +
                                    "up-to-date version of the object in the given context before importing\n" +
                                    "it."
                        )
                    }
                    // An object that is already managed in this version is linked as is, without
                    // being copied.
                    element
                } ?: copyToRealm(mediator, realmReference.asValidLiveRealmReference(), element, updatePolicy, cache as MutableMap<Any, RealmObjectReference<*>>)
            }
            val objRef = realmObject?.realmObjectReference
            val allocator: MemTrackingAllocator = JvmMemTrackingAllocator()
            try {
                // The transport lives in memory owned by allocator, so it must be written before
                // the finally block frees it.
                RealmObjectHelper.setValueTransportByKey(obj, PropertyKey(key), allocator.realmObjectTransport(objRef))
            } finally {
                // Frees the native transport memory once the value has been written, or the write failed.
                allocator.free()
            }
        }
    }
