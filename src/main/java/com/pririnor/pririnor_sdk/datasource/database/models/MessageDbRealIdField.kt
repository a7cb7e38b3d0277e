/*
 * Gives generic get and set access to MessageDb's nullable Long realId through a mutable property
 * reference.
 */
package com.pririnor.pririnor_sdk.datasource.database.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object MessageDbRealIdField : MutablePropertyReference1Impl(MessageDb::class.java, "realId", "getRealId()Ljava/lang/Long;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as MessageDb).realId
    /**
     * Null is accepted, but an Int such as 5 fails the cast because it is not boxed as a Long.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as MessageDb).realId = value as Long?
    }
}
