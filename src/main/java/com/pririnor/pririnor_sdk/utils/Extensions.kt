/*
 * Builds a slash-joined path string from a list of nullable segments.
 */
package com.pririnor.pririnor_sdk.utils

/**
 * Edge slashes are trimmed and null becomes empty, so ["a/", null, "b"] yields "a//b".
 */
fun List<String?>.toUrl() = joinToString(separator = "/") { it?.trim('/') ?: "" }
