package info.myapp.allemailaccess

import android.content.Intent
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import info.myapp.allemailaccess.adapter.emailedit.EditEmailProvidersAdapter
import info.myapp.allemailaccess.adapter.emailprovider.EditEmailProviderItem
import info.myapp.allemailaccess.adapter.emailprovider.EmailItem
import info.myapp.allemailaccess.adapter.emailprovider.EmailTemplate
import info.myapp.allemailaccess.presentation.home.ui.HomeFragment
import info.myapp.allemailaccess.presentation.main.ui.MainActivity
import info.myapp.allemailaccess.templates.ui.NewTemplateActivity
import info.myapp.allemailaccess.templates.ui.TemplatesFragment
import info.myapp.allemailaccess.templates.data.TemplateDatabase
import info.myapp.allemailaccess.templates.data.Template
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.first
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScreensScratch {
    @Test
    fun screens() {
        val main = launchApp() as MainActivity
        main.findViewById<android.view.View>(R.id.nav_templates).performClick()
        waitFor { main.supportFragmentManager.fragments.singleOrNull() is TemplatesFragment && ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        println("dialog: $dialog")
        screenshot(dialog.window!!.decorView, "s-dialog")
        dialog.findViewById<android.view.View>(R.id.tv_yes).performClick()
        runBlocking { TemplateDatabase.getDatabase(main).templateDao().insert(Template(title = "Sick day", content = "I am ill today.")) }
        waitFor { main.findViewById<RecyclerView>(R.id.templates_list).childCount > 0 }
        repeat(5) { waitFor { true }; Thread.sleep(50) }
        println("templates rows: " + main.findViewById<RecyclerView>(R.id.templates_list).childCount)
        screenshot(main.window.decorView, "s-templates")

        main.findViewById<android.view.View>(R.id.nav_providers).performClick()
        waitFor { main.findViewById<RecyclerView?>(R.id.providers_list)?.childCount ?: 0 > 0 }
        repeat(5) { waitFor { true }; Thread.sleep(50) }
        screenshot(main.window.decorView, "s-providers")
        val a = main.findViewById<RecyclerView>(R.id.providers_list).adapter as EditEmailProvidersAdapter
        println("selected: " + a.selectedItems.map { it.title })
        main.findViewById<android.view.View>(R.id.providers_select_all).performClick()
        println("after all: " + a.selectedItems.size)
        main.findViewById<android.view.View>(R.id.providers_select_all).performClick()
        println("after none: " + a.selectedItems.size)
        main.findViewById<EditText>(R.id.providers_search).setText("mail")
        waitFor { true }
        println("search rows: " + a.items.filterIsInstance<EditEmailProviderItem>().map { it.title })
        main.findViewById<RecyclerView>(R.id.providers_list).let { rv -> rv.measure(0, 0); }
        repeat(3) { waitFor { true }; Thread.sleep(50) }
        val rv = main.findViewById<RecyclerView>(R.id.providers_list)
        for (i in 0 until rv.childCount) { val c = rv.getChildAt(i); if (c.findViewById<android.view.View?>(R.id.ll_item) != null) { c.performClick(); break } }
        println("after click: " + a.selectedItems.map { it.title })
        screenshot(main.window.decorView, "s-providers-search")
        main.findViewById<android.view.View>(R.id.providers_save).performClick()
        waitFor { main.supportFragmentManager.fragments.singleOrNull() is HomeFragment }
        repeat(5) { waitFor { true }; Thread.sleep(50) }
        val home = main.findViewById<RecyclerView>(R.id.home_list).adapter as info.myapp.allemailaccess.adapter.BaseAdAdapter
        println("home emails: " + home.items.filterIsInstance<EmailItem>().map { it.name })

        val nt = Robolectric.buildActivity(NewTemplateActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), NewTemplateActivity::class.java)
                .putExtra("template", EmailTemplate(1, "Sick day", "I am ill today."))).setup().get()
        repeat(5) { waitFor { true }; Thread.sleep(50) }
        screenshot(nt.window.decorView, "s-newtemplate")

        val cal = Robolectric.buildActivity(MainActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("from_calender", true)).setup().get()
        repeat(5) { waitFor { true }; Thread.sleep(50) }
        println("from calendar: " + cal.supportFragmentManager.fragments.map { it.javaClass.simpleName })
        screenshot(cal.window.decorView, "s-calendar")
    }
}
