/*
 * Wraps a Realm results flow as a flow of domain message lists; nothing runs until someone
 * collects it.
 */
package com.pririnor.pririnor_sdk.repositories

import com.pririnor.pririnor_sdk.datasource.database.models.MessageDb
import com.pririnor.pririnor_sdk.domain.entities.Message
import io.realm.kotlin.notifications.ResultsChange
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MessageMappingFlow(private val flow: Flow<ResultsChange<MessageDb>>, private val repository: MessageRepositoryImpl) : Flow<List<Message>> {
    override suspend fun collect(collector: FlowCollector<List<Message>>) {
        // Every collect builds a new mapping collector, so each subscriber gets its own mapping
        // pass.
        flow.collect(MessageMappingCollector(collector, repository))
    }
}
