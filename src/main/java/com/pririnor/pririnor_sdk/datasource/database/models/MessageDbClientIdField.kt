/*
 * Gives generic get and set access to MessageDb's nullable clientID through a mutable property
 * reference.
 */
package com.pririnor.pririnor_sdk.datasource.database.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object MessageDbClientIdField : MutablePropertyReference1Impl(MessageDb::class.java, "clientID", "getClientID()Ljava/lang/Integer;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as MessageDb).clientID
    /**
     * Null is stored as is, but a Long or other non-Int number fails the cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as MessageDb).clientID = value as Int?
    }
}
