/*
 * Turns SearchOptions into an operator token for a query string, adding a case-insensitive suffix
 * unless case sensitivity is on.
 */
package com.pririnor.pririnor_sdk.utils

fun getQueryOperator(searchOptions: SearchOptions): String {
    var operator = when(searchOptions.operator) {
        QueryStringOperator.BEGINSWITH -> { "BEGINSWITH" }
        QueryStringOperator.CONTAINS -> { "CONTAINS" }
        QueryStringOperator.ENDSWITH -> { "ENDSWITH" }
        QueryStringOperator.LIKE -> { "LIKE" }
        // Equality kinds map to symbols rather than their enum names.
        QueryStringOperator.EQUAL -> { "==" }
        QueryStringOperator.NOTEQUAL -> { "!=" }
    }

    // For example, CONTAINS becomes "CONTAINS[c]" and EQUAL becomes "==[c]".
    if (!searchOptions.caseSensitivity) {
        operator = "$operator[c]"
    }

    return operator
}
