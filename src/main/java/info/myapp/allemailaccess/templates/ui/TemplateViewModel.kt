/*
 * Exposes the repository's template flow and its suspending insert and update to the templates
 * screens.
 */
package info.myapp.allemailaccess.templates.ui

import androidx.lifecycle.ViewModel
import info.myapp.allemailaccess.templates.data.ITemplatesRepository
import info.myapp.allemailaccess.templates.data.Template
import kotlinx.coroutines.flow.Flow

class TemplateViewModel(private val repository: ITemplatesRepository) : ViewModel() {
    /** The saved templates, emitted again after each change. */
    val templates: Flow<List<Template>> = repository.getAll()

    /**
     * Suspends, so callers must run it from a coroutine such as a lifecycle scope.
     */
    suspend fun addTemplate(template: Template) = repository.insert(template)

    suspend fun updateTemplate(template: Template) = repository.update(template)
}
