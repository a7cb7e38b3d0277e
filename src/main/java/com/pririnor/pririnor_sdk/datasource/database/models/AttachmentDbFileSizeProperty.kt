/*
 * Reads and writes AttachmentDb.fileSize through an untyped mutable property reference. set
 * accepts any Number and narrows it with toInt, so 3000000000L wraps to -1294967296.
 */
package com.pririnor.pririnor_sdk.datasource.database.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object AttachmentDbFileSizeProperty : MutablePropertyReference1Impl(
        AttachmentDb::class.java,
        "fileSize",
        "getFileSize()I",
        0
    ) {
        override fun get(receiver: Any?): Any? {
            return (receiver as AttachmentDb).fileSize
        }

        override fun set(receiver: Any?, value: Any?) {
            (receiver as AttachmentDb).fileSize = (value as Number).toInt()
        }
    }
