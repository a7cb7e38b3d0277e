/*
 * Gives generic get and set access to MessageDb's Int read property through a mutable property
 * reference.
 */
package com.pririnor.pririnor_sdk.datasource.database.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object MessageDbReadField : MutablePropertyReference1Impl(MessageDb::class.java, "read", "getRead()I", 0) {
    override fun get(receiver: Any?): Any? = (receiver as MessageDb).read
    /**
     * Any Number is narrowed with toInt, so 1L and 1.9 are both stored as 1.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as MessageDb).read = (value as Number).toInt()
    }
}
