package info.myapp.allemailaccess.adapter.emailprovider

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.appvestor.adssdk.ads.model.ads.AdModel
import com.appvestor.adssdk.ads.model.ads.Banner
import com.appvestor.adssdk.ads.model.ads.NativeAdModel
import com.appvestor.adssdk.ads.model.ads.NoAdAvailable
import info.myapp.allemailaccess.AllEmailAccessApplication
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.databinding.LayoutAdViewBinding

/**
 * The ad row of ad_native_layout. Native ads are rendered by the app's AdManager into the
 * container; anything else (NoAdAvailable included) keeps the placeholder.
 */
class AdViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val adView = LayoutAdViewBinding.bind(view.findViewById(R.id.ad_view))
    private var boundAd: AdModel? = null

    fun onBindView(ad: AdModel) {
        boundAd = ad
        adView.adContainer.removeAllViews()
        adView.adPlaceholder.visibility = View.VISIBLE
        if (ad is NoAdAvailable || ad !is NativeAdModel) return

        AllEmailAccessApplication.getInstance()?.withAdManager { manager ->
            // The manager may answer later; by then this recycled row can show another ad.
            if (boundAd !== ad) return@withAdManager
            val rendered = manager.renderAd(ad, Banner) ?: return@withAdManager
            (rendered.parent as? ViewGroup)?.removeView(rendered)
            adView.adPlaceholder.visibility = View.GONE
            adView.adContainer.addView(rendered)
        }
    }
}
