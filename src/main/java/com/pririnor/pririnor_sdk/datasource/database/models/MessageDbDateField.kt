/*
 * Gives generic get and set access to MessageDb's Int date through a mutable property reference.
 */
package com.pririnor.pririnor_sdk.datasource.database.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object MessageDbDateField : MutablePropertyReference1Impl(MessageDb::class.java, "date", "getDate()I", 0) {
    override fun get(receiver: Any?): Any? = (receiver as MessageDb).date
    /**
     * Any Number is accepted and narrowed with toInt, so the Long 4294967297 is stored as 1.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as MessageDb).date = (value as Number).toInt()
    }
}
