/*
 * Links an object held in a RealmAny to a managed AttachmentDb property. invoke unwraps the object
 * and accepts a managed one only if its owner is the same Realm reference as the target. It copies
 * an unmanaged object in with the stored update policy and cache. It then writes the resulting
 * reference, or null, through a transport taken from a tracked allocator that is freed afterwards.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.pririnor.pririnor_sdk.datasource.database.models

import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.internal.RealmObjectHelper
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.UnmanagedToManagedObjectCache
import io.realm.kotlin.internal.copyToRealm
import io.realm.kotlin.internal.realmObjectReference
import io.realm.kotlin.internal.interop.JvmMemTrackingAllocator
import io.realm.kotlin.internal.interop.MemTrackingAllocator
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.types.BaseRealmObject
import io.realm.kotlin.types.RealmAny

class AttachmentDbObjectSetter(
        private val obj: RealmObjectReference<AttachmentDb>,
        private val key: Long,
        private val updatePolicy: UpdatePolicy,
        private val cache: UnmanagedToManagedObjectCache
    ) : (Any?) -> Unit {
        fun invoke(value: RealmAny) {
            val realmObject: BaseRealmObject? = value.asRealmObject(BaseRealmObject::class)
            obj.checkValid()
            val mediator = obj.mediator
            val realmReference = obj.owner
            // Managed objects must belong to the same realm version; unmanaged ones are copied in first
            val importedObject: BaseRealmObject? = if (realmObject != null) {
                val objectReference = realmObject.realmObjectReference
                if (objectReference != null) {
                    if (objectReference.owner != realmReference) {
                        // The owner check compares Realm references, so a managed object read from
                        // another version is rejected rather than linked.
                        throw IllegalArgumentException("Cannot import an outdated object. Use findLatest(object) to find an\nup-to-date version of the object in the given context before importing\nit.")
                    }
                    realmObject
                } else {
                    // The owner is converted to a live reference for the copy, and the update
                    // policy and shared cache are passed through unchanged.
                    copyToRealm(mediator, realmReference.asValidLiveRealmReference(),
                        realmObject, updatePolicy, cache)
                }
            } else {
                // A RealmAny holding no object leaves objRef null, so a null object transport is
                // written and the link is cleared.
                null
            }
            val objRef = importedObject?.realmObjectReference
            // The transport is allocated from this allocator, so free runs only after
            // setValueTransportByKey has used it, or has thrown.
            val allocator: MemTrackingAllocator = JvmMemTrackingAllocator()
            try {
                RealmObjectHelper.setValueTransportByKey(obj, PropertyKey(key),
                    allocator.realmObjectTransport(objRef))
            } finally {
                allocator.free()
            }
        }

        /**
         * Function-type entry point. Any argument that is not a RealmAny fails the cast with
         * ClassCastException.
         */
        override fun invoke(p1: Any?) {
            invoke(p1 as RealmAny)
        }
    }
