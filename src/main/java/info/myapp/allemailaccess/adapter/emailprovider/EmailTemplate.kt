package info.myapp.allemailaccess.adapter.emailprovider

import java.io.Serializable

/**
 * A saved template as handed to NewTemplateActivity in its "template" extra.
 */
data class EmailTemplate(
    val id: Int,
    val title: String,
    val content: String
) : Serializable
