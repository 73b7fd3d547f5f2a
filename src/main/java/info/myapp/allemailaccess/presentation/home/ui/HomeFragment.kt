/*
 * Shows the home list and opens what the user taps. onViewCreated builds a HomeAdapter tied to the
 * view lifecycle and observes HomeViewModel's state, feeding its ListItem entries to the adapter.
 * It then asks the model to prepare the list, and onDestroyView releases the adapter. A tap
 * becomes a view intent for the provider's URL, the call log or the contacts.
 */
package info.myapp.allemailaccess.presentation.home.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.CallLog
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.adapter.emailprovider.CallLogItem
import info.myapp.allemailaccess.adapter.emailprovider.ContactItem
import info.myapp.allemailaccess.adapter.emailprovider.EmailItem
import info.myapp.allemailaccess.adapter.emailprovider.ListItem
import info.myapp.allemailaccess.presentation.base.extensions.observe
import info.myapp.allemailaccess.presentation.home.viewmodel.HomeViewModel
import info.myapp.allemailaccess.reminder.screens.base.BaseFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The first screen: the device's call log and contacts, then the selected email providers. Back
 * here leaves the app.
 */
class HomeFragment : BaseFragment() {
    companion object {
        val TAG: String = HomeFragment::class.java.simpleName
        /**
         * Passed to HomeAdapter as itemsPerAd.
         */
        private const val ITEMS_PER_AD = 4
    }

    /**
     * Scoped to this fragment, so the model and its state survive the view being destroyed and
     * rebuilt.
     */
    private val viewModel: HomeViewModel by viewModel()
    private var adapter: HomeAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new adapter for each view, bound to viewLifecycleOwner so it stops with that view
        // rather than with the fragment.
        val homeAdapter = HomeAdapter(ITEMS_PER_AD, viewLifecycleOwner, ::openItem)
        adapter = homeAdapter
        view.findViewById<RecyclerView>(R.id.home_list).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = homeAdapter
        }
        // A null state gives an empty list, and entries that aren't ListItem are dropped before
        // they reach the adapter.
        viewLifecycleOwner.observe(viewModel.uiState()) { state ->
            homeAdapter.setData(state?.items.orEmpty().filterIsInstance<ListItem>())
        }
        // Runs on every view creation, including when this screen is shown again.
        viewModel.prepare()
    }

    override fun onDestroyView() {
        // The adapter is destroyed before the view goes and the field cleared, so no adapter is
        // kept between views.
        adapter?.destroyAdapter()
        adapter = null
        super.onDestroyView()
    }

    private fun openItem(item: ListItem) {
        // A ListItem of any other subtype opens nothing.
        val intent = when (item) {
            is EmailItem -> Intent(Intent.ACTION_VIEW, Uri.parse(item.url))
            is CallLogItem -> Intent(Intent.ACTION_VIEW)
                .setDataAndType(CallLog.Calls.CONTENT_URI, CallLog.Calls.CONTENT_TYPE)
            is ContactItem -> Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI)
            else -> return
        }
        startActivity(intent)
    }
}
