package info.myapp.allemailaccess

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.calldorado.optin.OptinApi
import info.myapp.allemailaccess.presentation.main.ui.MainActivity
import info.myapp.allemailaccess.presentation.splash.ui.SplashActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Runs the main looper and lets background coroutines work until [done] or 10 s pass. */
fun waitFor(done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(20)
    }
    return false
}

/** Writes what [view] shows to a PNG in the build dir. */
fun screenshot(view: View, name: String): File {
    val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    val file = File(System.getProperty("app.build.dir") ?: "target", "$name.png")
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file
}

/**
 * Starts the app as the launcher does: SplashActivity, then the activity it starts, accepting the
 * opt-in on the way unless an earlier start accepted it. [onScreen] gets each screen reached. Returns the activity it ends on.
 */
fun launchApp(onScreen: (View, String) -> Unit = { _, _ -> }): Activity {
    val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClassName(RuntimeEnvironment.getApplication(), SplashActivity::class.java.name)
    val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
    onScreen(splash.window.decorView, "splash")
    val app = shadowOf(RuntimeEnvironment.getApplication())
    var next: Intent? = null
    waitFor { next = app.nextStartedActivity; next != null }
    val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
    if (!OptinApi.Legality.c(main) && waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }) {
        val optin = ShadowDialog.getLatestDialog() as AlertDialog
        onScreen(optin.window!!.decorView, "optin")
        optin.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }
    val list = main.findViewById<RecyclerView>(R.id.home_list)
    waitFor { list.childCount > 0 }
    repeat(10) { waitFor { true }; Thread.sleep(50) }
    onScreen(main.window.decorView, "home")
    return main
}
