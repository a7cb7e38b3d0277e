/*
 * Lists the comparison kinds that getQueryOperator turns into query operator text.
 */
package com.pririnor.pririnor_sdk.utils

enum class QueryStringOperator {
    BEGINSWITH,
    CONTAINS,
    ENDSWITH,
    LIKE,
    EQUAL,
    NOTEQUAL
}
