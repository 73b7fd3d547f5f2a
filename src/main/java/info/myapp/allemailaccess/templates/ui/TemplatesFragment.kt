/*
 * Lists the saved templates and keeps them current by collecting the view model's flow in the view
 * lifecycle scope. Collection stops when the view is destroyed and starts again with the next
 * view. A tap on a row and the new button both open NewTemplateActivity; only the tap passes the
 * template, as an EmailTemplate extra. A flag in default preferences limits the feature dialog to
 * the first opening, and back always goes home.
 */
package info.myapp.allemailaccess.templates.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.adapter.emailprovider.EmailTemplate
import info.myapp.allemailaccess.calendar.ui.IFragmentNavigator
import info.myapp.allemailaccess.helper.DialogsUtils
import info.myapp.allemailaccess.presentation.home.ui.HomeFragment
import info.myapp.allemailaccess.reminder.screens.base.BaseFragment
import info.myapp.allemailaccess.templates.data.Template
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The saved templates; a tap opens one in NewTemplateActivity, the button starts a new one. The
 * first time this screen opens it introduces the feature in a dialog.
 */
class TemplatesFragment : BaseFragment() {
    companion object {
        val TAG: String = TemplatesFragment::class.java.simpleName
        private const val KEY_FEATURE_DIALOG_SHOWN = "new_template_dialog_shown"
    }

    /**
     * Koin's viewModel delegate ties the instance to this fragment, so it outlives view
     * recreation.
     */
    private val viewModel: TemplateViewModel by viewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_templates, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val templatesAdapter = TemplatesAdapter(::openTemplate)
        view.findViewById<RecyclerView>(R.id.templates_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = templatesAdapter
        }
        view.findViewById<View>(R.id.templates_new).setOnClickListener {
            startActivity(Intent(requireContext(), NewTemplateActivity::class.java))
        }
        // Each emission is the full list and replaces everything the adapter shows.
        viewModel.templates.onEach {
            templatesAdapter.setTemplates(it)
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        showFeatureDialogOnce()
    }

    private fun openTemplate(template: Template) {
        // Only id, title and content go into the extra; the template's icon is not passed.
        Intent(requireContext(), NewTemplateActivity::class.java)
            .putExtra(NewTemplateActivity.TEMPLATE, EmailTemplate(template.id, template.title, template.content))
            .also(::startActivity)
    }

    private fun showFeatureDialogOnce() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // The flag is written before the dialog is shown, so it counts as shown even if the dialog
        // is dismissed at once.
        if (preferences.getBoolean(KEY_FEATURE_DIALOG_SHOWN, false)) return
        preferences.edit().putBoolean(KEY_FEATURE_DIALOG_SHOWN, true).apply()
        DialogsUtils().newTemplateFeature(requireContext())
    }

    /**
     * Returning true keeps BaseFragment from handing the press to the activity.
     */
    override fun handleOnBackPressed(): Boolean {
        (activity as? IFragmentNavigator)?.navigateToFragment(HomeFragment())
        return true
    }
}
