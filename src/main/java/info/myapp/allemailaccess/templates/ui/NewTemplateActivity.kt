/*
 * Shows a screen for creating or editing one email template. When started with a serialized
 * EmailTemplate extra, it fills in the fields and keeps a Template to update; otherwise saving
 * inserts a new row. The save button, the toolbar arrow and system back all call saveTemplate,
 * which writes through TemplateViewModel in lifecycleScope, shows a toast and finishes. A banner
 * slot is filled from the application's ad manager once its ad list is non-empty, and adModel
 * records the bound ad.
 */
package info.myapp.allemailaccess.templates.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.appvestor.adssdk.ads.manager.AdManager
import com.appvestor.adssdk.ads.model.ads.AdModel
import com.appvestor.adssdk.ads.model.ads.Banner
import com.appvestor.adssdk.ads.model.ads.NativeAdModel
import com.appvestor.adssdk.ads.model.ads.NoAdAvailable
import info.myapp.allemailaccess.AllEmailAccessApplication
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.adapter.emailprovider.EmailTemplate
import info.myapp.allemailaccess.databinding.ActivityNewTemplateBinding
import info.myapp.allemailaccess.templates.data.Template
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class NewTemplateActivity : AppCompatActivity() {

    private lateinit var binding: ActivityNewTemplateBinding
    private val templateViewModel: TemplateViewModel by viewModel()
    /**
     * Non-null only after an EmailTemplate extra arrived; saveTemplate uses it to choose between
     * update and insert.
     */
    private var template: Template? = null
    /**
     * Set once a native ad is bound; showAd then returns early, so later ad-list updates do not
     * rebind it.
     */
    private var adModel: AdModel? = null

    private fun copyToClipboard() {
        // Empty or whitespace-only content is neither copied nor toasted.
        if (binding.contentEditText.text.isBlank()) return

        val clipboard =
            this.getSystemService(CLIPBOARD_SERVICE) as? ClipboardManager
        val clip = ClipData.newPlainText("template", binding.contentEditText.text)
        clipboard?.setPrimaryClip(clip)

        Toast.makeText(this, getString(R.string.info_text_copied_clipboard), Toast.LENGTH_LONG)
            .show()
    }

    private fun initView() {
        binding.toolbar.backButton.setImageResource(R.drawable.ic_arrow_back_24dp)
        if (intent.hasExtra("template")) {
            // The typed getSerializableExtra exists from API 33; older versions use the untyped
            // call, whose as? cast gives null on a type mismatch.
            val template: EmailTemplate? =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getSerializableExtra("template", EmailTemplate::class.java)
                } else {
                    intent.getSerializableExtra("template") as? EmailTemplate
                }

            // If the extra is missing its object or has the wrong type, a Template with id 0 and
            // empty texts is still made, so saving takes the update path.
            val id = template?.id ?: 0
            val title = template?.title ?: ""
            val content = template?.content ?: ""

            this.template = Template(id = id, title = title, content = content)
            binding.titleEditText.setText(template?.title)
            binding.contentEditText.setText(template?.content)
        }

        binding.copyBtn.setOnClickListener {
            copyToClipboard()
        }

        binding.saveBtn.setOnClickListener {
            saveTemplate()
        }

        binding.toolbar.backButton.setOnClickListener {
            // The arrow goes through the same callback as system back, so both try to save before
            // closing.
            backPressedCallback.handleOnBackPressed()
        }

        val adListObserver = Observer<List<AdModel>> { adList ->
            if (adList != null && adList.isNotEmpty()) {
                showAd()
            }
        }

        // The observer is bound to this activity's lifecycle, so it stops receiving lists once the
        // activity is destroyed.
        AllEmailAccessApplication.getInstance()?.withAdManager { adManager ->
            adManager.adList?.observe(this@NewTemplateActivity, adListObserver)
        }
    }

    private fun saveTemplate() {
        // Title and content must both be non-blank; otherwise nothing is saved, toasted or
        // finished.
        if (binding.contentEditText.text.isBlank()) return
        if (binding.titleEditText.text.isBlank()) return

        if (template != null) {
            lifecycleScope.launch {
                // copy keeps the stored id, so the update targets the existing row; only title and
                // content come from the fields.
                val updated = template!!.copy(
                    title = binding.titleEditText.text.toString(),
                    content = binding.contentEditText.text.toString(),
                    id = template!!.id
                )
                templateViewModel.updateTemplate(updated)
                showTemplateSavedToast()
                finish()
            }
        } else {
            lifecycleScope.launch {
                // No id is passed, so Template's default id applies to the new row.
                val newTemplate = Template(
                    title = binding.titleEditText.text.toString(),
                    content = binding.contentEditText.text.toString()
                )
                templateViewModel.addTemplate(newTemplate)
                showTemplateSavedToast()
                finish()
            }
        }
    }

    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // finish runs even when saveTemplate returned early on blank input, so leaving then
            // closes the screen without saving.
            saveTemplate()
            finish()
        }
    }

    private fun showAd() {
        // Continues only when no ad has been recorded yet or the recorded one is NoAdAvailable.
        if (adModel !is NoAdAvailable && adModel != null) return

        AllEmailAccessApplication.getInstance()?.withAdManager { adManager ->
            bindAdViews(adManager)
        }
    }

    private fun bindAdViews(adManager: AdManager) {
        val native = adManager.nativeAd
        // Any value that is not native leaves the placeholder visible and adModel unchanged.
        if (native !is NativeAdModel) return
        adModel = native

        val adView = adManager.renderAd(native, Banner)
        binding.adView.adPlaceholder.visibility = View.GONE

        // A View can have only one parent, and addView throws for an attached child, so the
        // rendered view is detached first.
        adView?.apply {
            val parentView = this.parent
            if (parentView is ViewGroup) {
                parentView.removeView(this)
            }
        }

        // Clearing first keeps at most one ad view in the container.
        binding.adView.adContainer.removeAllViews()
        if (adView != null) binding.adView.adContainer.addView(adView)
    }

    private fun showTemplateSavedToast() {
        Toast.makeText(this, getString(R.string.template_saved), Toast.LENGTH_LONG).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNewTemplateBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initView()
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    companion object {
        val TAG = NewTemplateActivity::class.simpleName
        /**
         * Same key as the literal read in initView for the EmailTemplate extra.
         */
        const val TEMPLATE = "template"
    }
}
