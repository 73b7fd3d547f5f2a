/*
 * Template storage contract: a live list plus suspending insert and update.
 */
package info.myapp.allemailaccess.templates.data

import kotlinx.coroutines.flow.Flow

interface ITemplatesRepository {
    fun getAll(): Flow<List<Template>>

    suspend fun insert(template: Template)

    suspend fun update(template: Template)
}
