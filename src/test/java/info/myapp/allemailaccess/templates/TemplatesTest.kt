/*
 * Robolectric tests for the email templates feature: the templates tab's one-time intro dialog,
 * creating a template, opening a saved one from the list and editing it, and the editor's save and
 * copy rules. The database is emptied before each test. templates() reads the saved rows straight
 * from the DAO, so saves made by NewTemplateActivity can be checked against the stored data.
 */
package info.myapp.allemailaccess.templates

import android.content.ClipboardManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.adapter.emailprovider.EmailTemplate
import info.myapp.allemailaccess.helper.DialogsUtils
import info.myapp.allemailaccess.launchApp
import info.myapp.allemailaccess.templates.data.Template
import info.myapp.allemailaccess.templates.data.TemplateDatabase
import info.myapp.allemailaccess.templates.ui.NewTemplateActivity
import info.myapp.allemailaccess.waitFor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class TemplatesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val db = TemplateDatabase.getDatabase(app)

    /**
     * Runs on a separate thread and is joined, so the tables are empty before the test body
     * starts.
     */
    @Before
    fun clearTemplates() = thread { db.clearAllTables() }.join()

    /**
     * Blocks the test until the DAO's flow emits its first list, collected on the IO dispatcher.
     */
    private fun templates() = runBlocking(Dispatchers.IO) { db.templateDao().getAll().first() }

    /**
     * Passing the intent the app started gives the editor the same extras it would get in the app.
     */
    private fun editor(intent: android.content.Intent? = null) =
        Robolectric.buildActivity(NewTemplateActivity::class.java, intent).setup().get()

    private fun NewTemplateActivity.type(title: String, content: String) {
        findViewById<EditText>(R.id.title_edit_text).setText(title)
        findViewById<EditText>(R.id.content_edit_text).setText(content)
    }

    /**
     * The intro dialog shows once; later visits reuse nothing new. The test then creates, lists,
     * opens and edits a template.
     */
    @Test
    fun templatesScreenIntroducesItselfOnceAndOpensNewAndSavedTemplates() {
        val main = launchApp()
        // Runs posted main-looper work so the dialog shown after the click exists.
        val idle = { shadowOf(Looper.getMainLooper()).idle() }
        main.findViewById<View>(R.id.nav_templates).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.new_template_dialog_title), dialog.findViewById<TextView>(R.id.tv_titulo).text)
        dialog.findViewById<View>(R.id.tv_yes).performClick()
        assertFalse(dialog.isShowing)
        // Returning to the tab does not show a new dialog, so the latest dialog is still the first
        // one.
        main.findViewById<View>(R.id.nav_home).performClick()
        main.findViewById<View>(R.id.nav_templates).performClick()
        idle()
        assertSame(dialog, ShadowDialog.getLatestDialog())
        // The dialog can still be shown directly through DialogsUtils, and tv_no also closes it.
        DialogsUtils().newTemplateFeature(main)
        val again = ShadowDialog.getLatestDialog()
        again.findViewById<View>(R.id.tv_no).performClick()
        assertFalse(again.isShowing)

        val shadowApp = shadowOf(app)
        // The new button starts the editor without a template extra, and saving a complete
        // template finishes it.
        main.findViewById<View>(R.id.templates_new).performClick()
        val new = shadowApp.nextStartedActivity
        assertFalse(new.hasExtra("template"))
        val created = editor(new).apply { type("Hello", "World") }
        created.findViewById<View>(R.id.save_btn).performClick()
        assertTrue(waitFor { created.isFinishing })

        val list = main.findViewById<RecyclerView>(R.id.templates_list)
        // The list fills from the database after the save, so the first row is awaited.
        assertTrue(waitFor { list.findViewHolderForAdapterPosition(0) != null })
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Hello", row.findViewById<TextView>(R.id.template_title).text.toString())
        row.performClick()
        val open = shadowApp.nextStartedActivity
        val id = templates().single().id
        // The row opens the editor with the stored row as an EmailTemplate that carries its
        // database id.
        assertEquals(EmailTemplate(id, "Hello", "World"), open.getSerializableExtra("template"))

        val edited = editor(open)
        assertEquals("Hello", edited.findViewById<EditText>(R.id.title_edit_text).text.toString())
        edited.findViewById<EditText>(R.id.content_edit_text).setText("Changed")
        // Back on an existing template saves the changed content under the same id and finishes
        // the editor.
        edited.onBackPressedDispatcher.onBackPressed()
        assertTrue(edited.isFinishing)
        assertTrue(waitFor { templates() == listOf(Template(id, "Hello", "Changed")) })
    }

    @Test
    fun newTemplateSavesOnlyCompleteTemplatesAndCopiesOnlyContent() {
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        val blank = editor()
        // Copying empty content puts nothing on the clipboard and shows no toast.
        blank.findViewById<View>(R.id.copy_btn).performClick()
        assertFalse(clipboard.hasPrimaryClip())
        assertNull(ShadowToast.getLatestToast())

        // A content or title of only spaces blocks saving, so the editor stays open after both
        // clicks.
        blank.type("Title", " ")
        blank.findViewById<View>(R.id.save_btn).performClick()
        blank.type(" ", "Body")
        blank.findViewById<View>(R.id.save_btn).performClick()
        assertFalse(blank.isFinishing)
        // Copying needs only content; the title is blank at this point.
        blank.findViewById<View>(R.id.copy_btn).performClick()
        assertEquals("Body", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(app.getString(R.string.info_text_copied_clipboard), ShadowToast.getTextOfLatestToast())
        // Back with a blank title closes without saving.
        blank.onBackPressedDispatcher.onBackPressed()
        assertTrue(blank.isFinishing)

        // The toolbar arrow saves, then closes.
        val complete = editor().apply { type("Out", "Away") }
        complete.findViewById<View>(R.id.back_button).performClick()
        assertTrue(complete.isFinishing)
        // The saved row is compared by title and content, because its id is generated.
        assertTrue(waitFor { templates().map { it.title to it.content } == listOf("Out" to "Away") })
    }
}
