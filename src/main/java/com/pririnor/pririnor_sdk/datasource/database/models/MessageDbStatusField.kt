/*
 * Gives generic get and set access to MessageDb's Int status through a mutable property reference.
 */
package com.pririnor.pririnor_sdk.datasource.database.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object MessageDbStatusField : MutablePropertyReference1Impl(MessageDb::class.java, "status", "getStatus()I", 0) {
    override fun get(receiver: Any?): Any? = (receiver as MessageDb).status
    /**
     * Any Number is accepted and narrowed with toInt, so 2L is stored as 2.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as MessageDb).status = (value as Number).toInt()
    }
}
