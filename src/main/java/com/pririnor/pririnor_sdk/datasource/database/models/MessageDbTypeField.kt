/*
 * Gives generic get and set access to MessageDb's Int type through a mutable property reference.
 */
package com.pririnor.pririnor_sdk.datasource.database.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object MessageDbTypeField : MutablePropertyReference1Impl(MessageDb::class.java, "type", "getType()I", 0) {
    override fun get(receiver: Any?): Any? = (receiver as MessageDb).type
    /**
     * Any Number is narrowed with toInt, so 3.7 is stored as 3.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as MessageDb).type = (value as Number).toInt()
    }
}
