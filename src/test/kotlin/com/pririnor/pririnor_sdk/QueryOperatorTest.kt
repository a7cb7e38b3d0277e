/*
 * Checks that getQueryOperator turns each QueryStringOperator into its query keyword and appends
 * [c] when case sensitivity is off.
 */
package com.pririnor.pririnor_sdk

import com.pririnor.pririnor_sdk.utils.QueryStringOperator
import com.pririnor.pririnor_sdk.utils.SearchOptions
import com.pririnor.pririnor_sdk.utils.getQueryOperator
import org.junit.Assert.assertEquals
import org.junit.Test

class QueryOperatorTest {
    @Test
    fun eachOptionGivesItsOperatorAndCaseInsensitivityAddsTheFlag() {
        val sensitive = QueryStringOperator.entries.map { getQueryOperator(SearchOptions(it, caseSensitivity = true)) }
        // The list is compared by position, so it must follow the enum's entry order.
        assertEquals(listOf("BEGINSWITH", "CONTAINS", "ENDSWITH", "LIKE", "==", "!="), sensitive)
        assertEquals("ENDSWITH[c]", getQueryOperator(SearchOptions(QueryStringOperator.ENDSWITH)))
        assertEquals("CONTAINS[c]", getQueryOperator(SearchOptions()))
    }
}
