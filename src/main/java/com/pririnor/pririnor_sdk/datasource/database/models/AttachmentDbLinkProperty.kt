/*
 * Exposes AttachmentDb.link through the untyped get and set of a mutable property reference. set
 * casts its value to a non-null String, so null or non-String input throws.
 */
package com.pririnor.pririnor_sdk.datasource.database.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object AttachmentDbLinkProperty : MutablePropertyReference1Impl(
        AttachmentDb::class.java,
        "link",
        "getLink()Ljava/lang/String;",
        0
    ) {
        override fun get(receiver: Any?): Any? {
            return (receiver as AttachmentDb).link
        }

        override fun set(receiver: Any?, value: Any?) {
            (receiver as AttachmentDb).link = value as String
        }
    }
