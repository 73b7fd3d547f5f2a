/*
 * Binds a list of templates to rows showing icon, title and content, and reports taps through the
 * onClick passed in. setTemplates replaces the whole list and redraws every row.
 */
package info.myapp.allemailaccess.templates.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.templates.data.Template

class TemplatesAdapter(
    private val onClick: (Template) -> Unit
) : RecyclerView.Adapter<TemplatesAdapter.TemplateViewHolder>() {
    /**
     * Starts empty, so no rows show until the first setTemplates call.
     */
    private var templates: List<Template> = emptyList()

    fun setTemplates(list: List<Template>) {
        templates = list
        // Each list arrives whole, so every row is rebound rather than only the rows that changed.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = templates.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TemplateViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_template, parent, false)
    )

    override fun onBindViewHolder(holder: TemplateViewHolder, position: Int) {
        val template = templates[position]
        holder.icon.setImageResource(template.icon.iconResource)
        holder.title.text = template.title
        holder.content.text = template.content
        // The listener captures this position's template, so a recycled holder reports the item it
        // now shows.
        holder.itemView.setOnClickListener { onClick(template) }
    }

    /**
     * The three views are looked up once per holder, so binding does not search the layout again.
     */
    class TemplateViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.template_icon)
        val title: TextView = view.findViewById(R.id.template_title)
        val content: TextView = view.findViewById(R.id.template_content)
    }
}
