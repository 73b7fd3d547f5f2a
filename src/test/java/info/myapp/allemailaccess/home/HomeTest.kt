/*
 * Drives the home screen and the provider picker under Robolectric, reading state straight from
 * the RecyclerView adapters rather than from drawn text. names turns adapter items into short
 * labels so a whole list can be compared in one assertion. homeItems reaches the home list's
 * adapter, and row idles the main looper before fetching a bound view. The picker test runs as one
 * sequence: toggle and filter, save, then check home and a reopened picker, so each step relies on
 * the selection the step before left behind.
 */
package info.myapp.allemailaccess.home

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.CallLog
import android.provider.ContactsContract
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.activity.ComponentActivity
import androidx.recyclerview.widget.RecyclerView
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.adapter.BaseAdAdapter
import info.myapp.allemailaccess.adapter.emailedit.EditEmailProvidersAdapter
import info.myapp.allemailaccess.adapter.emailprovider.AdItem
import info.myapp.allemailaccess.adapter.emailprovider.CallLogItem
import info.myapp.allemailaccess.adapter.emailprovider.ContactItem
import info.myapp.allemailaccess.adapter.emailprovider.EditEmailProviderItem
import info.myapp.allemailaccess.adapter.emailprovider.EmailItem
import info.myapp.allemailaccess.adapter.emailprovider.ListItem
import info.myapp.allemailaccess.launchApp
import info.myapp.allemailaccess.presentation.home.ui.HomeAdapter
import info.myapp.allemailaccess.reminder.domain.repository.EmailProvidersRepository
import info.myapp.allemailaccess.utilities.providers
import info.myapp.allemailaccess.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Gives fixed words for ad, call-log and contact rows and the name or title for provider rows;
     * any other ListItem subtype becomes "?", so an unexpected type fails the list comparison
     * instead of throwing.
     */
    private fun names(items: List<ListItem>) = items.map {
        when (it) {
            is AdItem -> "ad"
            is CallLogItem -> "calls"
            is ContactItem -> "contacts"
            is EmailItem -> it.name
            is EditEmailProviderItem -> it.title
            else -> "?"
        }
    }

    private fun homeItems(main: Activity): List<ListItem> {
        // The cast assumes the home list's adapter is a BaseAdAdapter; its items include ad slots,
        // which is why the expected lists start with "ad".
        val adapter = main.findViewById<RecyclerView>(R.id.home_list).adapter as BaseAdAdapter
        return adapter.items
    }

    /** The laid-out row of [list] at [position]. */
    private fun row(list: RecyclerView, position: Int): View {
        // Without idling, pending layout passes have not run, so a row that is not yet bound has
        // no holder and the !! throws.
        shadowOf(Looper.getMainLooper()).idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun homeListsCallLogAndContactsBeforeAnyProviderIsSelectedAndOpensEachRow() {
        val main = launchApp()
        val list = main.findViewById<RecyclerView>(R.id.home_list)
        // With no provider selected, the home list holds one ad slot and then the two fixed rows,
        // so the rows at positions 1 and 2 are calls and contacts.
        assertEquals(listOf("ad", "calls", "contacts"), names(homeItems(main)))

        val shadowApp = shadowOf(app)
        // nextStartedActivity returns the most recently started intent, so reading it right after
        // each click pairs every row with what it launched; position 0 is the ad and is skipped.
        val opened = listOf(1, 2).map { row(list, it).performClick(); shadowApp.nextStartedActivity }
        assertEquals(listOf(CallLog.Calls.CONTENT_URI, ContactsContract.Contacts.CONTENT_URI), opened.map { it.data })
        assertTrue(opened.all { it.action == Intent.ACTION_VIEW })
    }

    @Test
    fun adSlotsFollowTheItemCountAndDisableAdsKeepsTheRows() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Two rows yield one ad at the front; after disableAds, later setData calls add no ad even
        // when the row count doubles, so the setting outlasts the data it was applied to.
        val adapter = HomeAdapter(4, activity) {}
        val rows = listOf(CallLogItem("c"), ContactItem("k"))
        adapter.setData(rows)
        assertEquals(listOf("ad", "calls", "contacts"), names(adapter.items))
        adapter.disableAds()
        assertEquals(listOf("calls", "contacts"), names(adapter.items))
        adapter.setData(rows + rows)
        assertEquals(listOf("calls", "contacts", "calls", "contacts"), names(adapter.items))
    }

    @Test
    fun providerPickerTogglesSearchesSelectsAndSavesWhatHomeShows() {
        val main = launchApp()
        main.findViewById<View>(R.id.nav_providers).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val list = main.findViewById<RecyclerView>(R.id.providers_list)
        // Items start with an ad, so in every filtered view below the first provider row is at
        // adapter position 1.
        val adapter = list.adapter as EditEmailProvidersAdapter
        val search = main.findViewById<EditText>(R.id.providers_search)
        val selectAll = main.findViewById<View>(R.id.providers_select_all)
        fun rows() = adapter.items.filterIsInstance<EditEmailProviderItem>()
        fun checkBox(position: Int) = row(list, position).findViewById<CheckBox>(R.id.checkbox)

        // Sorted name lists are compared because the picker's order is not asserted, only that it
        // lists every entry of providers; nothing starts selected.
        assertEquals(providers.map { it.name }.sorted(), rows().map { it.title }.sorted())
        assertTrue(adapter.selectedItems.isEmpty())

        // A row tap toggles it; the search ignores case.
        search.setText("GMAIL")
        // A one-match search leaves the ad plus that match, so position 1 is the matching row
        // throughout the toggles below.
        assertEquals(listOf("ad", "Gmail"), names(adapter.items))
        assertFalse(checkBox(1).isChecked)
        row(list, 1).performClick()
        assertTrue(checkBox(1).isChecked)
        selectAll.performClick() // the one row shown is checked, so select all clears it
        assertFalse(checkBox(1).isChecked)
        // This row is checked again here; it matches the later "mail" search, so the second
        // select-all press below clears it with the other visible rows.
        row(list, 1).performClick()
        search.setText("zoho")
        row(list, 1).performClick()
        assertTrue(checkBox(1).isChecked)
        // Select all, then none, acts on the visible rows only: the hidden Zoho stays selected.
        search.setText("mail")
        // The expected ids come from providers through a case-insensitive contains test, so the
        // assertion holds for whatever the list contains.
        val mails = providers.filter { it.name.contains("mail", ignoreCase = true) }.map { it.id }.toSet()
        assertEquals(mails, rows().map { it.id }.toSet())
        selectAll.performClick()
        // Id 3 was selected under the earlier search and is not in mails; its presence shows that
        // select all adds to the selection rather than replacing it.
        assertEquals(mails + 3, adapter.selectedItems.map { it.id }.toSet())
        assertTrue(checkBox(1).isChecked)
        // All visible rows are now checked, so the same button clears them and leaves only the
        // hidden id 3.
        selectAll.performClick()
        assertEquals(setOf(3), adapter.selectedItems.map { it.id }.toSet())
        assertFalse(checkBox(1).isChecked)
        search.setText("")
        // An empty search brings every provider row back, while the selection survives the
        // filtering.
        assertEquals(providers.size, rows().size)

        // Saving writes the ids to the repository; the home list refreshes later, so waitFor polls
        // it before it is read.
        main.findViewById<View>(R.id.providers_save).performClick()
        assertEquals(listOf(3), GlobalContext.get().get<EmailProvidersRepository>().getSelectedProviderIds())
        assertTrue(waitFor { homeItems(main).any { it is EmailItem } })
        // The selected provider follows the ad and the two fixed rows, so it sits at position 3.
        assertEquals(listOf("ad", "calls", "contacts", "Zoho"), names(homeItems(main)))
        row(main.findViewById(R.id.home_list), 3).performClick()
        assertEquals(Uri.parse("https://www.zoho.com/mail/login.html"), shadowOf(app).nextStartedActivity.data)
        // Reopening the picker builds a new adapter, so its preselection can only come from the
        // saved ids.
        main.findViewById<View>(R.id.nav_providers).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val reopened = main.findViewById<RecyclerView>(R.id.providers_list).adapter as EditEmailProvidersAdapter
        assertEquals(listOf(3), reopened.selectedItems.map { it.id })
    }
}
