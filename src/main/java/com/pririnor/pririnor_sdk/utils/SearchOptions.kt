/*
 * Holds search settings, whose defaults give a case-insensitive CONTAINS match.
 */
package com.pririnor.pririnor_sdk.utils

data class SearchOptions(
    val operator: QueryStringOperator = QueryStringOperator.CONTAINS,
    val caseSensitivity: Boolean = false,
)
