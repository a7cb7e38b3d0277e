/*
 * Gives generic get and set access to MessageDb's RealmUUID id through a mutable property
 * reference.
 */
package com.pririnor.pririnor_sdk.datasource.database.models

import io.realm.kotlin.types.RealmUUID
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object MessageDbIdField : MutablePropertyReference1Impl(MessageDb::class.java, "id", "getId()Lio/realm/kotlin/types/RealmUUID;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as MessageDb).id
    /**
     * The id is non-null, so a null value makes the cast throw instead of clearing it.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as MessageDb).id = value as RealmUUID
    }
}
