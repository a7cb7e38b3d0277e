/*
 * Replaces a MessageDb dictionary property in the database with the dictionary held in a RealmAny.
 * The constructor captures the owning object reference, the property key, the new value, the
 * update policy and a cache of objects already imported. invoke then opens that property as a
 * native dictionary, empties it and copies every entry in through the library's RealmAny map
 * operator.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.pririnor.pririnor_sdk.datasource.database.models

import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.realmAnyMapOperator
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.RealmInterop
import io.realm.kotlin.types.BaseRealmObject
import io.realm.kotlin.types.RealmAny

@Suppress("UNCHECKED_CAST")
class MessageDbDictionarySetter(
        private val obj: RealmObjectReference<*>,
        private val key: Long,
        private val value: Any,
        private val updatePolicy: UpdatePolicy,
        private val cache: MutableMap<*, *>
    ) : (RealmAny) -> Unit {
        override fun invoke(realmValue: RealmAny) {
            // Clearing before putAll makes this a full replacement: keys that are missing from the
            // new dictionary do not survive.
            RealmInterop.realm_set_dictionary(obj.objectPointer, PropertyKey(key)).let { realmDictionaryPointer ->
                RealmInterop.realm_dictionary_clear(realmDictionaryPointer)
                // The entries come from the value given to the constructor, which must be a
                // RealmAny that holds a dictionary.
                realmAnyMapOperator(obj.mediator, obj.owner, realmDictionaryPointer, false, false)
                    .putAll(
                        (this.value as RealmAny).asDictionary(),
                        updatePolicy,
                        cache as MutableMap<Any, RealmObjectReference<out BaseRealmObject>>
                    )
            }
        }
    }
