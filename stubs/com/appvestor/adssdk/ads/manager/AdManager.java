// Stand-in for the Appvestor ads SDK's AdManager (Java: the app calls both adList/getAdList() and
// nativeAd/getNativeAd()). No ad network: with preloading on it loads preloadAmount placeholder
// native ads of the primary provider into adList (a blank ad unit reports onAdFailedToLoad
// instead). getNativeAd hands out the oldest one (NoAdAvailable when none) and backfills to
// preloadAmount (at least one) backFillDelay ms later on the main looper. renderAd draws a plain
// "Ad" view, reports the impression once per ad through onAdRevenuePaid (a zero-revenue log of the
// ad's provider) and a click through onAdClicked. Consent and do-not-sell are kept as set.
package com.appvestor.adssdk.ads.manager;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.appvestor.adssdk.ads.model.AdManagerCallbacks;
import com.appvestor.adssdk.ads.model.ads.AdMobNativeAdModel;
import com.appvestor.adssdk.ads.model.ads.AdModel;
import com.appvestor.adssdk.ads.model.ads.ApplovinNativeAdModel;
import com.appvestor.adssdk.ads.model.ads.Banner;
import com.appvestor.adssdk.ads.model.ads.GamNativeAdModel;
import com.appvestor.adssdk.ads.model.ads.NativeAdModel;
import com.appvestor.adssdk.ads.model.ads.NoAdAvailable;
import com.appvestor.adssdk.ads.model.config.AdManagerConfig;
import com.appvestor.adssdk.ads.model.logs.adclicked.AdClickedLog;
import com.appvestor.adssdk.ads.model.logs.adfailed.AdFailedLoadLog;
import com.appvestor.adssdk.ads.model.logs.adshown.AdMobAdLog;
import com.appvestor.adssdk.ads.model.logs.adshown.AdRevenuePaidLog;
import com.appvestor.adssdk.ads.model.logs.adshown.ApplovinAdData;
import com.appvestor.adssdk.ads.model.logs.adshown.ApplovinAdLog;
import com.appvestor.adssdk.ads.model.logs.adshown.GamAdLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdManager {
    private static final String FORMAT = "NATIVE";

    private final Context context;
    private final AdManagerConfig config;
    private final AdManagerCallbacks callbacks;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AdModel> ads = new ArrayList<>();
    private final MutableLiveData<List<AdModel>> adList = new MutableLiveData<>();
    private final Map<AdModel, View> rendered = new HashMap<>();
    private boolean backfillPending;
    private Boolean userConsented;
    private Boolean doNotSellMyData;

    public AdManager(Context context, AdManagerConfig config, AdManagerCallbacks callbacks) {
        this.context = context.getApplicationContext();
        this.config = config;
        this.callbacks = callbacks;
        if (config.getEnablePreloading()) load(config.getPreloadAmount());
    }

    public LiveData<List<AdModel>> getAdList() {
        return adList;
    }

    public AdModel getNativeAd() {
        AdModel ad;
        synchronized (ads) {
            ad = ads.isEmpty() ? null : ads.remove(0);
        }
        scheduleBackfill();
        if (ad == null) return new NoAdAvailable("No ad available", System.currentTimeMillis());
        publish();
        return ad;
    }

    public View renderAd(NativeAdModel ad, Banner layout) {
        if (ad.isDestroyed()) return null;
        View view = rendered.get(ad);
        if (view != null) return view;
        TextView text = new TextView(context);
        text.setText("Ad");
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.BLACK);
        text.setBackgroundColor(0xFFFFD54F);
        text.setPadding(32, 32, 32, 32);
        text.setOnClickListener(v ->
                callbacks.onAdClicked(new AdClickedLog(ad.getProvider(), ad.getAdUnit(), FORMAT)));
        rendered.put(ad, text);
        callbacks.onAdRevenuePaid(impressionLog(ad));
        return text;
    }

    public void destroyAd(AdModel ad) {
        if (ad instanceof NativeAdModel) ((NativeAdModel) ad).setDestroyed(true);
        rendered.remove(ad);
    }

    public void setUserConsented(boolean consented) {
        userConsented = consented;
    }

    public void setDoNotSellMyData(boolean doNotSell) {
        doNotSellMyData = doNotSell;
    }

    /** Null until set. */
    public Boolean getUserConsented() {
        return userConsented;
    }

    /** Null until set. */
    public Boolean getDoNotSellMyData() {
        return doNotSellMyData;
    }

    private void load(int count) {
        if (count <= 0) return;
        String provider = config.getPrimary().getProvider();
        String unit = nativeAdUnit(provider);
        callbacks.onAdLoadStarted(provider, FORMAT);
        if (unit == null || unit.trim().isEmpty()) {
            callbacks.onAdFailedToLoad(new AdFailedLoadLog(provider, FORMAT, "No ad unit"));
            return;
        }
        synchronized (ads) {
            for (int i = 0; i < count; i++) {
                if (provider.equals("applovin")) ads.add(new ApplovinNativeAdModel(unit));
                else if (provider.equals("gam")) ads.add(new GamNativeAdModel(unit));
                else ads.add(new AdMobNativeAdModel(unit));
            }
        }
        publish();
    }

    private void scheduleBackfill() {
        synchronized (ads) {
            if (backfillPending) return;
            backfillPending = true;
        }
        mainHandler.postDelayed(() -> {
            int missing;
            synchronized (ads) {
                backfillPending = false;
                missing = Math.max(config.getPreloadAmount(), 1) - ads.size();
            }
            load(missing);
        }, config.getBackFillDelays().getBackFillDelay());
    }

    private void publish() {
        List<AdModel> snapshot;
        synchronized (ads) {
            snapshot = Collections.unmodifiableList(new ArrayList<>(ads));
        }
        if (Looper.myLooper() == Looper.getMainLooper()) adList.setValue(snapshot);
        else adList.postValue(snapshot);
    }

    private String nativeAdUnit(String provider) {
        switch (provider) {
            case "applovin":
                return config.getApplovin() == null ? null : config.getApplovin().getNativeAdUnit();
            case "gam":
                return config.getGam() == null ? null : config.getGam().getNativeAdUnit();
            default:
                return config.getAdmob() == null ? null : config.getAdmob().getNativeAdUnit();
        }
    }

    private AdRevenuePaidLog impressionLog(NativeAdModel ad) {
        switch (ad.getProvider()) {
            case "applovin":
                return new ApplovinAdLog(new ApplovinAdData(0.0, "AppLovin"), ad.getAdUnit(), FORMAT);
            case "gam":
                return new GamAdLog(ad.getAdUnit(), FORMAT);
            default:
                return new AdMobAdLog(ad.getAdUnit(), FORMAT);
        }
    }
}
