/*
 * Forwards every received Throwable, or null, unchanged into PririNor's _error flow.
 */
package com.pririnor.pririnor_sdk

import kotlinx.coroutines.flow.FlowCollector

internal class ErrorCollector(private val pririNor: PririNor): FlowCollector<Throwable?> {

    override suspend fun emit(value: Throwable?) {
        pririNor._error.emit(value)
    }
}
