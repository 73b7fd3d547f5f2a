/*
 * Passes each ITemplatesRepository call straight to TemplateDao, so ordering and re-emission on
 * change come from its query.
 */
package info.myapp.allemailaccess.templates.data

import kotlinx.coroutines.flow.Flow

class TemplatesRepository(private val templateDao: TemplateDao) : ITemplatesRepository {
    override fun getAll(): Flow<List<Template>> = templateDao.getAll()

    override suspend fun insert(template: Template) = templateDao.insert(template)

    override suspend fun update(template: Template) = templateDao.update(template)
}
