/*
 * Feeds every socketService error into PririNor's error flow until it completes.
 */
package com.pririnor.pririnor_sdk

internal class SocketErrorCollectionJob(private val pririNor: PririNor) {

    suspend operator fun invoke() {
        pririNor.socketService.socketError.collect(ErrorCollector(pririNor))
    }
}
