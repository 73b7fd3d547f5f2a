/*
 * Looks up the views of activity_new_template under one inflated root. inflate inflates the
 * layout, and bind finds each view by id. bind groups the toolbar row into its own Toolbar holder
 * and builds the ad binding from the ad_view subtree.
 */
package info.myapp.allemailaccess.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import info.myapp.allemailaccess.R

/** Views of activity_new_template: its toolbar row, the two fields, the buttons and the ad. */
class ActivityNewTemplateBinding(
    val root: View,
    val toolbar: Toolbar,
    val titleEditText: EditText,
    val contentEditText: EditText,
    val copyBtn: Button,
    val saveBtn: Button,
    val adView: LayoutAdViewBinding
) {
    /** The screen's own toolbar row. */
    class Toolbar(val root: View, val backButton: ImageView)

    companion object {
        /**
         * Both Toolbar ids are searched from the screen root, not from the toolbar view, so
         * back_button is found wherever it sits in the layout.
         */
        fun bind(root: View) = ActivityNewTemplateBinding(
            root,
            Toolbar(root.findViewById(R.id.toolbar), root.findViewById(R.id.back_button)),
            root.findViewById(R.id.title_edit_text),
            root.findViewById(R.id.content_edit_text),
            root.findViewById(R.id.copy_btn),
            root.findViewById(R.id.save_btn),
            LayoutAdViewBinding.bind(root.findViewById(R.id.ad_view))
        )

        /**
         * With attach true the inflater returns parent rather than the new layout, so bind would
         * search parent for these ids.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.activity_new_template, parent, attach))
    }
}
