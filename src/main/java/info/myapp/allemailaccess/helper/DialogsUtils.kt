/*
 * Builds and shows an untitled, non-cancelable dialog from the dialog_dark layout that introduces
 * the template feature; both of its buttons only dismiss it.
 */
package info.myapp.allemailaccess.helper

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.TextView
import info.myapp.allemailaccess.R

/***
 * A class handling dialogs
 */
class DialogsUtils() {

	/***
	 * Shows new dialog to introduce the new template custom feature.
	 * @param context Context.
	 * */
	fun newTemplateFeature(context: Context) {
		val dialog = Dialog(context, R.style.NoBackgroundDialogTheme)
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
		// Back presses and outside taps do not close the dialog, so one of the two buttons must be
		// tapped.
		dialog.setCancelable(false)
		dialog.setContentView(R.layout.dialog_dark)

		// Because the result is assigned to a non-null TextView, a layout without this id fails at
		// once with an exception.
		val dialogTitle: TextView = dialog.findViewById(R.id.tv_titulo)
		dialogTitle.text = context.getString(R.string.new_template_dialog_title)

		val dialogText: TextView = dialog.findViewById(R.id.tv_text)
		dialogText.text = context.getString(R.string.new_template_dialog_text)

		val dialogPositive: TextView = dialog.findViewById(R.id.tv_yes)
		val dialogNegative: TextView = dialog.findViewById(R.id.tv_no)

		dialogPositive.setOnClickListener { dialog.dismiss() }
		dialogNegative.setOnClickListener { dialog.dismiss() }
		dialog.show()
	}
}
