/*
 * Binds activity_event_details by id: inflate inflates the layout and hands its root to bind,
 * which finds the back button under that root.
 */
package info.myapp.allemailaccess.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import info.myapp.allemailaccess.R

/** Views of activity_event_details: a back button over the fragment_host container. */
class ActivityEventDetailsBinding(val root: View, val eventDetailsImgBack: ImageView) {
    companion object {
        /**
         * A missing id makes findViewById return null, which fails here because the property is
         * non-null.
         */
        fun bind(root: View) = ActivityEventDetailsBinding(root, root.findViewById(R.id.event_details_img_back))

        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.activity_event_details, parent, attach))
    }
}
