/*
 * Relays repository message lists into PririNor, suspending until that flow ends.
 */
package com.pririnor.pririnor_sdk

internal class MessagesCollectionJob(private val pririNor: PririNor) {

    suspend operator fun invoke() {
        pririNor.messageRepository.getMessages().collect(MessagesCollector(pririNor))
    }
}
