/*
 * Wraps a local file as an IAttachment, built either from a content Uri, whose bytes fromUri
 * copies into a new temp file, or from a stored attachment row whose link is taken as the path;
 * the path and bytes are then read from that file on demand.
 */
package com.pririnor.pririnor_sdk

import android.content.Context
import android.net.Uri
import com.pririnor.pririnor_sdk.datasource.database.models.AttachmentDb
import java.io.File
import java.io.FileOutputStream

class AttachedFile(
    private val cachedFile: File,
    override val originalName: String = "",
    override val mimeType: String = "",
    override val fileSize: Int
) : IAttachment {

    override val filePath: String
        get() = cachedFile.absolutePath

    /**
     * Reads the whole file again on every access, so it throws once clearFile has deleted it.
     */
    override val byteArray: ByteArray
        get() = cachedFile.readBytes()

    internal fun clearFile() {
        cachedFile.delete()
    }

    companion object {
        fun fromUri(
            context: Context,
            uri: Uri,
            originalName: String = "",
            mimeType: String = "",
            fileSize: Int
        ): AttachedFile {
            // createTempFile needs a prefix of at least three characters
            val copyFile = File.createTempFile("${originalName}_".padEnd(3, '_'), null)

            // A null stream skips the copy and leaves the temp file empty.
            context.contentResolver.openInputStream(uri).use { input ->
                FileOutputStream(copyFile).use { output ->
                    input?.copyTo(output)
                }
            }

            return AttachedFile(copyFile, originalName, mimeType, fileSize)
        }

        internal fun fromDb(attachmentDb: AttachmentDb): AttachedFile {
            // The stored link is used directly as the path; nothing is copied.
            val file = File(attachmentDb.link)
            return AttachedFile(
                file,
                attachmentDb.originalFileName ?: "",
                attachmentDb.contentType,
                attachmentDb.fileSize
            )
        }
    }
}
