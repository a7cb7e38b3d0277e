/*
 * Builds and opens the local Realm store for message and attachment objects, with a migration step
 * that removes unlinked attachments when an older schema version is opened.
 */
package com.pririnor.pririnor_sdk.datasource.utils

import com.pririnor.pririnor_sdk.Settings
import com.pririnor.pririnor_sdk.datasource.database.models.AttachmentDb
import com.pririnor.pririnor_sdk.datasource.database.models.MessageDb
import io.realm.kotlin.Realm
import io.realm.kotlin.RealmConfiguration
import io.realm.kotlin.dynamic.DynamicMutableRealm
import io.realm.kotlin.dynamic.DynamicRealm
import io.realm.kotlin.migration.AutomaticSchemaMigration

/**
 * Null settings, or inMemory null or false, gives an on-disk store named "PririNor".
 */
fun database(settings: Settings? = null): Realm {
    // The migration block runs only when the stored file has a schema version below 4, so this
    // number must rise whenever either model class changes.
    val config = RealmConfiguration.Builder(setOf(MessageDb::class, AttachmentDb::class))
        .name("PririNor")
        .schemaVersion(4)
        .migration(AutomaticSchemaMigration {
            val oldRealm: DynamicRealm = it.oldRealm
            val newRealm: DynamicMutableRealm = it.newRealm
            // Drop attachments that are no longer linked from any object
            val orphansAttachments =
                oldRealm.query("AttachmentDb", "@links.@count == 0").find()
            for (attach in orphansAttachments) {
                // findLatest maps the frozen old-realm object to its live copy in the new realm; a
                // null result means it is already gone and is skipped.
                newRealm.findLatest(attach)?.let { dynamicRealmObject ->
                    newRealm.delete(
                        dynamicRealmObject
                    )
                }
            }
        })
        .apply {
            settings?.let {
                if (it.inMemory == true) this.inMemory()
            }
        }
        .build()
    return Realm.open(config)
}
