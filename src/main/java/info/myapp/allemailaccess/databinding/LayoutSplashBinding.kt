package info.myapp.allemailaccess.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import info.myapp.allemailaccess.R

/** Views of layout_splash: the content shown once the system splash screen is gone. */
class LayoutSplashBinding(val root: View, val splashContent: View) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false): LayoutSplashBinding {
            val root = inflater.inflate(R.layout.layout_splash, parent, attach)
            return LayoutSplashBinding(root, root.findViewById(R.id.splash_content))
        }
    }
}
