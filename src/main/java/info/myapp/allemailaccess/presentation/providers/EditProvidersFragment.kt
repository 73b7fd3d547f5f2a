/*
 * Shows every provider sorted by name, with the saved selection ticked. The search field filters
 * the list and one button ticks or unticks all of it. Save writes the ticked ids back through the
 * repository and returns home. The adapter is built in onViewCreated and kept in a field only so
 * onDestroyView can release it and drop the reference. Back always goes home without saving.
 */
package info.myapp.allemailaccess.presentation.providers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.adapter.emailedit.EditEmailProvidersAdapter
import info.myapp.allemailaccess.adapter.emailprovider.EditEmailProviderItem
import info.myapp.allemailaccess.calendar.ui.IFragmentNavigator
import info.myapp.allemailaccess.presentation.home.ui.HomeFragment
import info.myapp.allemailaccess.reminder.domain.repository.EmailProvidersRepository
import info.myapp.allemailaccess.reminder.screens.base.BaseFragment
import info.myapp.allemailaccess.utilities.providers
import org.koin.android.ext.android.inject

/**
 * Every provider with a checkbox; the saved selection is what the home screen lists.
 */
class EditProvidersFragment : BaseFragment() {
    companion object {
        val TAG: String = EditProvidersFragment::class.java.simpleName
        private const val ITEMS_PER_AD = 8
    }

    private val repository: EmailProvidersRepository by inject()
    private var adapter: EditEmailProvidersAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_edit_providers, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val providersAdapter = EditEmailProvidersAdapter(ITEMS_PER_AD, viewLifecycleOwner)
        adapter = providersAdapter
        view.findViewById<RecyclerView>(R.id.providers_list).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = providersAdapter
        }

        // Read once each time the view is created. An empty list leaves every box unticked, and a
        // stored id that no provider has never matches.
        val selectedIds = repository.getSelectedProviderIds()
        // The list follows names, not ids, so the selection travels with each item's id and never
        // with its position.
        providersAdapter.setEmailProviderList(providers.sortedBy { it.name }.map {
            EditEmailProviderItem(it.id, it.name, it.icon, it.id in selectedIds)
        })

        // A cleared field sends an empty string, never null, so clearing the search shows the full
        // list again.
        view.findViewById<EditText>(R.id.providers_search).doAfterTextChanged {
            providersAdapter.searchProvider(it?.toString().orEmpty())
        }
        // Flips the whole list: when every item is ticked this unticks all of them, and otherwise
        // it ticks all of them.
        view.findViewById<View>(R.id.providers_select_all).setOnClickListener {
            providersAdapter.selectAll(!providersAdapter.allSelected)
        }
        view.findViewById<View>(R.id.providers_save).setOnClickListener { save(providersAdapter) }
    }

    override fun onDestroyView() {
        // Released while the view still exists, then set to null so the fragment holds no adapter
        // between views.
        adapter?.destroyAdapter()
        adapter = null
        super.onDestroyView()
    }

    private fun save(providersAdapter: EditEmailProvidersAdapter) {
        // distinct drops repeated ids before they are stored. Saving an empty selection stores an
        // empty set, so the home screen then lists nothing.
        repository.saveSelectedProviderIds(providersAdapter.selectedItems.map { it.id }.distinct())
        Toast.makeText(requireContext(), R.string.providers_saved, Toast.LENGTH_SHORT).show()
        (activity as? IFragmentNavigator)?.navigateToFragment(HomeFragment())
    }

    /**
     * Returning true stops BaseFragment from passing the press on, so unsaved ticks are dropped.
     */
    override fun handleOnBackPressed(): Boolean {
        (activity as? IFragmentNavigator)?.navigateToFragment(HomeFragment())
        return true
    }
}
