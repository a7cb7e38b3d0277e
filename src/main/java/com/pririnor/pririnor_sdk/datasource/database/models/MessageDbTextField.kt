/*
 * Gives generic get and set access to MessageDb's non-null text through a mutable property
 * reference.
 */
package com.pririnor.pririnor_sdk.datasource.database.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object MessageDbTextField : MutablePropertyReference1Impl(MessageDb::class.java, "text", "getText()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as MessageDb).text
    /**
     * A null or non-String value fails the cast, so text cannot be cleared this way.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as MessageDb).text = value as String
    }
}
