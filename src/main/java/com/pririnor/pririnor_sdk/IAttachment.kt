/*
 * Describes an attachment file by name, MIME type, size, path and bytes.
 */
package com.pririnor.pririnor_sdk

interface IAttachment {
  val originalName: String
  val mimeType: String
  val fileSize: Int
  val filePath: String
  val byteArray: ByteArray
}
