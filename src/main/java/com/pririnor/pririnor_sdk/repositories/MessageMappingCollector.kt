/*
 * Turns each Realm results-change notification into a list of domain messages and passes that list
 * to the downstream collector.
 */
package com.pririnor.pririnor_sdk.repositories

import com.pririnor.pririnor_sdk.datasource.database.models.MessageDb
import com.pririnor.pririnor_sdk.domain.entities.Message
import com.pririnor.pririnor_sdk.domain.mappers.toDomain
import io.realm.kotlin.notifications.ResultsChange
import kotlinx.coroutines.flow.FlowCollector

internal class MessageMappingCollector(private val collector: FlowCollector<List<Message>>, private val repository: MessageRepositoryImpl) : FlowCollector<ResultsChange<MessageDb>> {
    override suspend fun emit(value: ResultsChange<MessageDb>) {
        // toList copies the current results, and each one is mapped with the repository's
        // settings, so every notification re-emits the whole list rather than only what changed.
        val data = value.list.toList().map { it.toDomain(repository.settings) }
        collector.emit(data)
    }
}
