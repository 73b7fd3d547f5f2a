package info.myapp.allemailaccess.adapter.emailedit

import info.myapp.allemailaccess.adapter.emailprovider.EditEmailProviderItem

/**
 * Told when a provider row of the editor is toggled; [isCheked] is the row's new state.
 */
interface EditEmailClickListener {
    fun onEmailProviderChecked(emailProvider: EditEmailProviderItem, isCheked: Boolean)
}
