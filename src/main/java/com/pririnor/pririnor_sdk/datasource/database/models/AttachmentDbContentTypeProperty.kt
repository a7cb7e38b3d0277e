/*
 * Gives untyped get and set access to AttachmentDb.contentType through a mutable property
 * reference, casting the receiver to AttachmentDb and the new value to String.
 */
package com.pririnor.pririnor_sdk.datasource.database.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object AttachmentDbContentTypeProperty : MutablePropertyReference1Impl(
        AttachmentDb::class.java,
        "contentType",
        "getContentType()Ljava/lang/String;",
        0
    ) {
        override fun get(receiver: Any?): Any? {
            return (receiver as AttachmentDb).contentType
        }

        override fun set(receiver: Any?, value: Any?) {
            (receiver as AttachmentDb).contentType = value as String
        }
    }
