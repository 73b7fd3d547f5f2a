package info.myapp.allemailaccess.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import info.myapp.allemailaccess.R

/** Views of layout_ad_view: a placeholder shown until a native ad is put in the container. */
class LayoutAdViewBinding(val root: View, val adPlaceholder: View, val adContainer: FrameLayout) {
    companion object {
        fun bind(root: View) = LayoutAdViewBinding(
            root, root.findViewById(R.id.ad_placeholder), root.findViewById(R.id.ad_container)
        )

        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.layout_ad_view, parent, attach))
    }
}
