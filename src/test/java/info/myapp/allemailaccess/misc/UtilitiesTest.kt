/*
 * Tests shared helpers: the uncaught-exception handler installed on Android Q, provider and icon
 * lookups, dp conversion, keyboard hiding and reading the version code. onSdk fakes
 * Build.VERSION.SDK_INT through reflection around a block, so version-gated paths run under a
 * single Robolectric SDK, and its finally puts the real value back even if the block throws.
 */
package info.myapp.allemailaccess.misc

import android.app.Activity
import android.content.ContextWrapper
import android.os.Build
import android.view.inputmethod.InputMethodManager
import android.widget.*
import info.myapp.allemailaccess.AllEmailAccessApplication
import info.myapp.allemailaccess.templates.data.TemplateIcon
import info.myapp.allemailaccess.templates.data.TemplateIcon.*
import info.myapp.allemailaccess.utilities.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

/** Runs [block] with Build.VERSION.SDK_INT set to [sdk] (only android-all 35 is at hand). */
internal fun <T> onSdk(sdk: Int, block: () -> T): T {
    val real = Build.VERSION.SDK_INT
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
    try {
        return block()
    } finally {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", real)
    }
}

@RunWith(RobolectricTestRunner::class)
class UtilitiesTest {
    private val app = RuntimeEnvironment.getApplication() as AllEmailAccessApplication

    @Test
    fun onAndroidQTheAppSwallowsOnlyTelephonySecurityExceptions() {
        // The default handler is process-wide, so it is saved here and restored in finally for the
        // tests that follow.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        val handedOn = mutableListOf<Throwable>()
        try {
            // Installed before onCreate so the app's handler has one to pass errors on to; every
            // throwable it passes on lands in handedOn.
            Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn += e }
            app.onCreate()
            // At the normal SDK level onCreate leaves the default handler in place; only under Q
            // does it install its own.
            assertFalse(Thread.getDefaultUncaughtExceptionHandler() is TelephoneManagerExceptionHandler)
            onSdk(Build.VERSION_CODES.Q) { app.onCreate() }
            val handler = Thread.getDefaultUncaughtExceptionHandler() as TelephoneManagerExceptionHandler
            val telephony = SecurityException("no phone permission")
            // The telephony error is marked by its top stack frame's class, so a SecurityException
            // with another origin must still be passed on.
            telephony.stackTrace = arrayOf(StackTraceElement("android.telephony.TelephonyManager", "getImei", null, 1))
            val others = listOf(SecurityException("other"), IllegalStateException("boom"))
            (listOf(telephony) + others).forEach { handler.uncaughtException(Thread.currentThread(), it) }
            assertEquals(others, handedOn)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
    }

    @Test
    fun providersAndTemplateIconsAreFoundByIdAndOrdinal() {
        // Id 7 exists and 6 does not; the missing id gives null rather than an exception.
        assertEquals(listOf("Outlook/Hotmail", null), listOf(7, 6).map { findProviderById(it)?.name })
        // Ordinal -1 falls back to DEFAULT instead of throwing.
        assertEquals(listOf(OUT_OFF_OFFICE, DEFAULT, DEFAULT), listOf(1, 3, -1).map { TemplateIcon.fromOrdinal(it) })
    }

    @Test
    @Config(qualifiers = "hdpi")
    fun pixelsKeyboardAndVersionCode() {
        // hdpi scales by 1.5: 10 dp gives 15, and 3 dp gives 4.5, which is expected as 4, so the
        // fraction is dropped.
        assertEquals(listOf(4, 15), listOf(3, 10).map { dpToPx(it) })
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val field = EditText(activity).also { activity.setContentView(it); it.requestFocus() }
        val keyboard = activity.getSystemService(InputMethodManager::class.java)
        keyboard.showSoftInput(field, 0)
        assertTrue(shadowOf(keyboard).isSoftInputVisible)
        hideKeyboard(field)
        assertFalse(shadowOf(keyboard).isSoftInputVisible)
        assertEquals(1400, app.getVersionCode())
        // A package name the PackageManager cannot find yields 0 rather than an exception.
        assertEquals(0, object : ContextWrapper(app) { override fun getPackageName() = "no.such.app" }.getVersionCode())
    }
}
