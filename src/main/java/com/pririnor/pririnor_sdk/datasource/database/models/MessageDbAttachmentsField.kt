/*
 * Lets code that holds only Any read or replace a MessageDb's attachments list through the
 * standard mutable property reference interface, with get and set casting the receiver to
 * MessageDb.
 */
package com.pririnor.pririnor_sdk.datasource.database.models

import io.realm.kotlin.types.RealmList
import kotlin.jvm.internal.MutablePropertyReference1Impl

@Suppress("UNCHECKED_CAST")
internal object MessageDbAttachmentsField : MutablePropertyReference1Impl(MessageDb::class.java, "attachments", "getAttachments()Lio/realm/kotlin/types/RealmList;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as MessageDb).attachments
    /**
     * Only the RealmList type is checked at run time; its AttachmentDb element type is erased and
     * is not verified.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as MessageDb).attachments = value as RealmList<AttachmentDb>
    }
}
