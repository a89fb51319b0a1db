/*
 * Loads and controls one banner ad and one interstitial ad for an activity through the Google
 * Mobile Ads SDK. loadAd first checks that Google Play services are available. It then builds
 * requests, adding test devices only when debug is on, sets the banner's slide-in direction, and
 * starts loading both ads. The banner slides into place once its ad arrives. The interstitial
 * reloads itself each time it is closed, so showInterstitial can show a ready one later. The
 * owning activity must forward its pause, resume and destroy events to keep the banner view in
 * step with its lifecycle.
 */
package com.ixritec.loveradarsimulator;

import android.app.Activity;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class AdManager {
    /*
        Manages interstitials and banner ad on current activity
     */

    public static final boolean debug = false;
    /**
     * Checked only at the start of loadAd, so turning it on later with setEnabled loads nothing
     * until loadAd is called again.
     */
    private boolean isAdEnabled;
    private String[] mTestDevices = new String[]{
            "BC1F16A5CBADCDFCCF25F4A0026394F4",
    };
    /**
     * Stays null until loadAd finds the banner view, which is why every lifecycle method checks it
     * first.
     */
    private AdView mAdView;

    private InterstitialAd mInterstitial;

    /**
     * Vertical start and end of the slide-in, as fractions of the banner's own height;
     * setBannerPos sets them before the load listener reads them.
     */
    private float mSlideInFrom;
    private float mSlideInTo;

    public static final int BANNER_POSITION_TOP = 0;
    //---------------------------------------------------------------------------------------------

    public AdManager(boolean enable) {
        isAdEnabled = enable;
    }

    public void setEnabled(boolean enabled) {
        isAdEnabled = enabled;
    }

    public AdManager loadAd(Context context, int bannerId) {
        // Position -1 matches no constant, so the banner slides up from below.
        return loadAd(context, bannerId, -1);
    }

    public AdManager loadAd(Context context, int bannerId, int bannerPosition) {
        if (!isAdEnabled)
            return this;

        // When Play services are missing or unusable nothing is loaded and both ad fields stay
        // null, which showInterstitial and the lifecycle methods allow for.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            addTestDevices(adRequestBuilder);
            setBannerPos(bannerPosition);
            initInterstitialAd(context, adRequestBuilder.build());
            initBannerAd(context, adRequestBuilder.build(), bannerId);
        }
        return this;
    }

    private void initBannerAd(Context context, final AdRequest adRequest, int bannerId) {
        // The context must be an Activity for this cast to work; if bannerId is not in its layout,
        // no banner is loaded.
        mAdView = ((Activity) context).findViewById(bannerId);
        if (mAdView != null) {
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    TranslateAnimation anim = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                            0.0f, Animation.RELATIVE_TO_SELF, mSlideInFrom,
                            Animation.RELATIVE_TO_SELF, mSlideInTo);
                    anim.setDuration(400);
                    // Keeps the banner at its end position after the animation finishes.
                    anim.setFillAfter(true);
                    mAdView.startAnimation(anim);
                }
            });
            mAdView.loadAd(adRequest);
        }
    }

    private void initInterstitialAd(Context context, final AdRequest adRequest) {
        mInterstitial = new InterstitialAd(context);
        mInterstitial.setAdUnitId(context.getString(R.string.ad_banner_id_interstitial));
        mInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requests the next interstitial as soon as one is dismissed, reusing the same
                // request.
                mInterstitial.loadAd(adRequest);
            }
        });
        mInterstitial.loadAd(adRequest);
    }

    private void setBannerPos(int bannerPos) {
        // A top banner starts one own height above its place (-1) and drops to rest; any other
        // value starts it one height below (1) so it rises.
        switch (bannerPos) {
            case (BANNER_POSITION_TOP):
                mSlideInFrom = -1.0f;
                mSlideInTo = 0.0f;
                break;
            default:
                mSlideInFrom = 1.0f;
                mSlideInTo = 0.0f;
                break;
        }
    }

    private void addTestDevices(AdRequest.Builder adRequestBuilder) {
        if (debug)
            for (String d : mTestDevices)
                adRequestBuilder.addTestDevice(d);
    }

    protected void onDestroy() {
        if (mAdView != null)
            mAdView.destroy();
    }

    public void onResume() {
        if (mAdView != null)
            mAdView.resume();
    }

    public void onPause() {
        if (mAdView != null)
            mAdView.pause();
    }

    /**
     * Does nothing when no interstitial has finished loading, so callers may call it at any time.
     */
    public void showInterstitial() {
    /*
        Shows interstitial ads
     */
        if (mInterstitial != null && mInterstitial.isLoaded())
            mInterstitial.show();
    }
}
