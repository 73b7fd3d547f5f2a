/*
 * Links each template icon kind to a drawable, and fromOrdinal turns a stored index back into an
 * entry, giving DEFAULT for any index outside 0..2.
 */
package info.myapp.allemailaccess.templates.data

import info.myapp.allemailaccess.R

enum class TemplateIcon(val iconResource: Int) {
    SICK_NOTICE(R.drawable.img_icon_sick_notice),
    OUT_OFF_OFFICE(R.drawable.img_icon_ooo_message),
    DEFAULT(R.drawable.img_icon_default);

    companion object {
        fun fromOrdinal(ordinal: Int): TemplateIcon {
            return entries.getOrElse(ordinal) { DEFAULT }
        }
    }

}
