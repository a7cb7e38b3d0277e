/*
 * Gives untyped get and set access to AttachmentDb.originalFileName through a mutable property
 * reference. A receiver that is not an AttachmentDb throws ClassCastException.
 */
package com.pririnor.pririnor_sdk.datasource.database.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object AttachmentDbOriginalFileNameProperty : MutablePropertyReference1Impl(
        AttachmentDb::class.java,
        "originalFileName",
        "getOriginalFileName()Ljava/lang/String;",
        0
    ) {
        /**
         * May return null, since the property is nullable.
         */
        override fun get(receiver: Any?): Any? {
            return (receiver as AttachmentDb).originalFileName
        }

        /**
         * A non-String input fails the cast; null clears the nullable originalFileName.
         */
        override fun set(receiver: Any?, value: Any?) {
            (receiver as AttachmentDb).originalFileName = value as String?
        }
    }
