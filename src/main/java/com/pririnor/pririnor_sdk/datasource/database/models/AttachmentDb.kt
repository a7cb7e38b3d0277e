package com.pririnor.pririnor_sdk.datasource.database.models

import io.realm.kotlin.types.EmbeddedRealmObject

// Embedded Realm object; the Realm compiler plugin generates the managed accessors,
// equals/hashCode/toString and the schema companion.
public open class AttachmentDb : EmbeddedRealmObject {
    /**
     * Defaults let Realm create instances through a no-argument constructor.
     */
    public var realId: Long = 0

    public var fileSize: Int = 0

    public var contentType: String = ""

    public var link: String = ""

    /**
     * Only field allowed to be null.
     */
    public var originalFileName: String? = null

    public var status: Int = 0
}
