/*
 * Shows a short guide window at the bottom of the screen with the host app's icon and name, then
 * closes on any touch, on a tap of its root layout or, in the older layout only, after four
 * seconds. onCreate sets up the window, logs display events on API levels above Q, and then picks
 * a layout. Above Q with a positive guide type from PreferencesManager it uses the newer layout
 * and lets selectRightAnimation adjust it per type; otherwise it fills the simpler layout. Window
 * parameters and the root click listener are applied after the layout is set, so they act on
 * whichever layout was chosen.
 */
package com.calldorado.optin;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.transition.Explode;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

public class OverlayGuideActivity extends AppCompatActivity {

    private Window window;
    private ConstraintLayout rootLayout;
    private WindowManager.LayoutParams layoutParams;

    /**
     * Puts the app name on the primary clip as plain text labelled "App name". Only guide type 3
     * calls this. If the clipboard service is null, nothing is copied.
     */
    private void copyAppNameToClipboard() {

        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData clip = ClipData.newPlainText("App name", Utils.getAppName(this));

        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }


    }

    private void selectRightAnimation() {

        TextView textTitle = findViewById(R.id.S);
        TextView textAppName = findViewById(R.id.V);
        AppCompatImageView appIcon = findViewById(R.id.U);
        AppCompatImageView callIcon = findViewById(R.id.T);
        AppCompatImageView arrow = findViewById(R.id.W);

        // The guide type is stored as a long and narrowed to int for the switch. Any value other
        // than 1, 2 or 3 leaves the inflated layout as it is.
        long type = PreferencesManager.getInstance(this).getGuideType();
        Log.d("OverlayGuideActivity", "selectRightAnimation: " + type);

        switch ((int) type) {
            case 1:
                setAppIcon(callIcon);
                setAppName(textAppName);
                setBoldAppName(textTitle);
                break;

            // Type 2 hides the name text, the call icon and the arrow. It shows the icon view
            // instead and left-aligns the title.
            case 2:
                textAppName.setVisibility(View.GONE);
                callIcon.setVisibility(View.GONE);
                arrow.setVisibility(View.GONE);
                appIcon.setVisibility(View.VISIBLE);
                setAppIcon(appIcon);
                textTitle.setGravity(Gravity.START);
                setBoldAppName(textTitle);
                findViewById(R.id.R).setVisibility(View.VISIBLE);

                break;


            // Type 3 uses a fixed title string instead of the bolded template and swaps the arrow
            // drawable. It also copies the app name to the clipboard.
            case 3:
                setAppIcon(callIcon);
                setAppName(textAppName);
                textTitle.setText(getString(R.string.Y));
                arrow.setImageResource(R.drawable.a);
                copyAppNameToClipboard();

                break;

        }

    }

    /**
     * If the package lookup fails, the stack trace is printed and the view keeps its current
     * image.
     */
    private void setAppIcon(AppCompatImageView appIcon) {
        PackageManager pm = getPackageManager();
        try {
            Drawable icon = pm.getApplicationIcon(getPackageName());
            appIcon.setImageDrawable(icon);
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    private void setAppName(TextView textAppName) {
        textAppName.setText(Utils.getAppName(this));
    }

    private void setBoldAppName(TextView textTitle) {

        String appName = Utils.getAppName(this);
        String templateText = getString(R.string.X);
        // Fills the template's "app-name" placeholder. For example, "Find app-name below" with the
        // name "Notes" becomes "Find Notes below".
        String title = templateText.replace("app-name", appName);

        // The first occurrence of the name is made bold. In the example above, startIndex is 5, so
        // characters 5 to 10 are bold.
        int startIndex = title.indexOf(appName);
        Spannable spannable = new SpannableStringBuilder(title);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), startIndex,
                startIndex + appName.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textTitle.setText(spannable);

    }

    /**
     * Every touch delivered to the activity finishes it, and the event is still passed on. Because
     * of FLAG_WATCH_OUTSIDE_TOUCH, this includes the outside-touch event for taps beyond the
     * window.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        finish();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        window = getWindow();
        window.addFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        );

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setFinishOnTouchOutside(true);
        overridePendingTransition(R.anim.g, 0);

        int sdk = Build.VERSION.SDK_INT;
        window.setEnterTransition(new Explode());
        window.setExitTransition(new Explode());

        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.g, 0);

        // On these API levels, the display is logged to Firebase together with the stored
        // strategy. A second event name embeds the guide type, so type 2 logs
        // "optin2_a11_displayed".
        if (sdk > Build.VERSION_CODES.Q) {

            Bundle params = new Bundle();
            params.putString("strategy", PreferencesManager.getInstance(this).getStrategy());
            FirebaseAnalytics.getInstance(this)
                    .logEvent("optin_a11_displayed", params);
            OptinLogger.logEvent(getApplicationContext(), "optin"
                    + PreferencesManager.getInstance(OverlayGuideActivity.this).getGuideType()
                    + "_a11_displayed");
        }

        long type = PreferencesManager.getInstance(this).getGuideType();

        // A guide type of 0 or less falls back to the simpler layout even on newer API levels.
        if (sdk > Build.VERSION_CODES.Q && type > 0) {

            setContentView(R.layout.d);
            selectRightAnimation();
        } else {
            setContentView(R.layout.c);
            AppCompatImageView appIcon = findViewById(R.id.b);
            setAppIcon(appIcon);

            TextView textAppName = findViewById(R.id.c);
            setAppName(textAppName);

            // Close the guide automatically after a few seconds
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Any exception thrown by the delayed finish is caught and ignored.
                    try {
                        finish();
                    } catch (Exception e) {}
                }
            }, 4000);

        }

        // These parameters are set after setContentView, so they apply to either layout. The
        // window is pinned to the bottom at full width and content height, and what lies behind it
        // is dimmed by 0.2.
        layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.x = 1;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.2f;

        window.setAttributes(layoutParams);

        // Both layouts must contain a view with this id, because the result is used without a null
        // check.
        rootLayout = findViewById(R.id.Y);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Sets the exit animation for the guide as it closes.
        overridePendingTransition(0, R.anim.f);
    }
}
