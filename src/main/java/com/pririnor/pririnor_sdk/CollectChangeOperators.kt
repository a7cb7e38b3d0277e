/*
 * Drains the socket service's operator-change channel and passes each event to
 * handleChangeOperator in arrival order.
 */
package com.pririnor.pririnor_sdk

import com.pririnor.pririnor_sdk.datasource.network.events.ChangeOperator
import kotlinx.coroutines.channels.consumeEach

/**
 * Suspends until the channel closes, and the next event waits for the handler to return.
 */
internal suspend fun PririNor.collectChangeOperators() {
    socketService.changeOperatorEvent.consumeEach { event: ChangeOperator ->
        handleChangeOperator(
            event
        )
    }
}
