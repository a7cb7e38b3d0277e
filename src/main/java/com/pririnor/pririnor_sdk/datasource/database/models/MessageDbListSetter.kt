/*
 * Replaces a MessageDb list property in the database with the list held in a RealmAny. invoke
 * opens the property at the key as a native list, clears it, and inserts the new elements through
 * the library's RealmAny list operator. It uses the update policy and import cache from the
 * constructor and returns the operator's insertAll result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.pririnor.pririnor_sdk.datasource.database.models

import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.realmAnyListOperator
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.RealmInterop
import io.realm.kotlin.types.BaseRealmObject
import io.realm.kotlin.types.RealmAny

@Suppress("UNCHECKED_CAST")
class MessageDbListSetter(
        private val obj: RealmObjectReference<*>,
        private val key: Long,
        private val value: Any,
        private val updatePolicy: UpdatePolicy,
        private val cache: MutableMap<*, *>
    ) : (RealmAny) -> Any {
        override fun invoke(realmValue: RealmAny): Any {
            // Clearing before inserting makes this a replacement rather than an append.
            RealmInterop.realm_set_list(obj.objectPointer, PropertyKey(key)).let { realmListPointer ->
                RealmInterop.realm_list_clear(realmListPointer)
                // Inserting at index 0 into the now empty list keeps the source order, so [a, b,
                // c] is stored as [a, b, c].
                return realmAnyListOperator(obj.mediator, obj.owner, realmListPointer, false, false)
                    .insertAll(0, (value as RealmAny).asList(), updatePolicy, cache as MutableMap<Any, RealmObjectReference<out BaseRealmObject>>)
            }
        }
    }
