/*
 * Throws the given exception, or a plain Exception when it is null.
 */
package com.pririnor.pririnor_sdk

private suspend fun rethrowInboxError(error: Exception?): Nothing = throw error ?: Exception()
