package info.myapp.allemailaccess.databinding

import android.view.View
import android.widget.FrameLayout
import info.myapp.allemailaccess.R

/**
 * Views of layout_ad_view: a placeholder shown until a native ad is put in the container, which
 * the event details screen binds as adFrame.
 */
class LayoutAdViewBinding(val root: View, val adPlaceholder: View, val adContainer: FrameLayout) {
    val adFrame: FrameLayout get() = adContainer

    companion object {
        fun bind(root: View) = LayoutAdViewBinding(
            root, root.findViewById(R.id.ad_placeholder), root.findViewById(R.id.ad_container)
        )
    }
}
