/*
 * Reads and writes AttachmentDb.realId through an untyped mutable property reference. set accepts
 * any Number and widens it with toLong, so an Int 7 is stored as 7L.
 */
package com.pririnor.pririnor_sdk.datasource.database.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object AttachmentDbRealIdProperty : MutablePropertyReference1Impl(
        AttachmentDb::class.java,
        "realId",
        "getRealId()J",
        0
    ) {
        override fun get(receiver: Any?): Any? {
            return (receiver as AttachmentDb).realId
        }

        override fun set(receiver: Any?, value: Any?) {
            (receiver as AttachmentDb).realId = (value as Number).toLong()
        }
    }
