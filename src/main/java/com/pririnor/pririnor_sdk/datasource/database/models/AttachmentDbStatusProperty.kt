/*
 * Reads and writes AttachmentDb.status through an untyped mutable property reference. set takes
 * any Number and calls toInt, so a Double 2.9 is stored as 2.
 */
package com.pririnor.pririnor_sdk.datasource.database.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object AttachmentDbStatusProperty : MutablePropertyReference1Impl(
        AttachmentDb::class.java,
        "status",
        "getStatus()I",
        0
    ) {
        override fun get(receiver: Any?): Any? {
            return (receiver as AttachmentDb).status
        }

        override fun set(receiver: Any?, value: Any?) {
            (receiver as AttachmentDb).status = (value as Number).toInt()
        }
    }
