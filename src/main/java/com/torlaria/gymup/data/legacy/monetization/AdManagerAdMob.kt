/*
 * Loads and shows AdMob interstitial and banner ads. Each is gated by full access, the placement's
 * isLucky flag and time windows from ConfigManager. initAdMobIfNecessary sets up the SDK and the
 * shared AdRequest lazily, and every load path calls it before choosing a unit id, because that
 * choice reads the request. One interstitial is cached at a time, and showing it clears the cache
 * and starts the next load. A single banner view is reused and moved into whichever container asks
 * to show it.
 */
package com.torlaria.gymup.data.legacy.monetization

import android.app.Activity
import android.view.ViewGroup

import com.torlaria.gymup.common.GymupApp
import com.torlaria.gymup.data.legacy.ConfigManager
import com.torlaria.gymup.data.legacy.FbManager
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import kotlin.jvm.JvmStatic

import timber.log.Timber

object AdManagerAdMob {
    private const val PROD_BANNER_UNIT_ID = "ca-app-pub-0000000000000000/BANNER_UNIT_ID"
    private const val PROD_INTER_UNIT_ID = "ca-app-pub-0000000000000000/INTER_UNIT_ID"
    private const val TEST_BANNER_UNIT_ID = "ca-app-pub-3940256099942544/6300978111"
    private const val TEST_INTER_UNIT_ID = "ca-app-pub-3940256099942544/1033173712"

    private val mApp: GymupApp = GymupApp.get()

    private lateinit var mAdRequest: AdRequest
    private var mIsAdMobInitialized: Boolean = false

    private var mIsInterstitialAdLoading: Boolean = false
    /**
     * The value -1 makes the first gap check pass, because now minus -1 exceeds any configured
     * interval.
     */
    private var mLastInterstitialTime: Long = -1
    var mInterstitialAd: InterstitialAd? = null

    private var mBannerAdView: AdView? = null


    private fun initAdMobIfNecessary() {
        if (mIsAdMobInitialized) return
        MobileAds.initialize(mApp)
        if (GymupApp.sIsDebugMode) {
            // In debug builds, these devices are registered to receive test ads.
            val testDeviceIds: List<String> = listOf(
                "B3EEABB8EE11C2BE770B684D95219ECB",
                "EA1202782A4FA3360BF249DC0E0DCBFC"
            )
            val configuration: RequestConfiguration =
                RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
            MobileAds.setRequestConfiguration(configuration)
        }
        mAdRequest = AdRequest.Builder().build()
        mIsAdMobInitialized = true
    }

    /*    INTERSTITIAL    */

    @JvmStatic
    fun isInterstitialAllowed(placement: Placement): Boolean {
        // The checks compare against millisecond timestamps. For example, if
        // noInterDurationAfterFirstLaunch is 86400000, an install 10 hours old returns false here.
        if (mApp.isFullAccess) return false
        if (!placement.isLucky) return false
        if (System.currentTimeMillis() - mApp.firstLaunchTime <
            ConfigManager.noInterDurationAfterFirstLaunch
        ) return false
        return !(System.currentTimeMillis() - mLastInterstitialTime <
                ConfigManager.noInterDurationAfterLastInter)
    }

    @JvmStatic
    fun loadInterstitial() {
        // Returns early when an ad is cached or a load is in flight, so at most one request runs
        // at a time.
        if (mInterstitialAd != null || mIsInterstitialAdLoading) return
        initAdMobIfNecessary()
        // The flag is set before the asynchronous load so that repeated calls return early. Both
        // load callbacks clear it.
        mIsInterstitialAdLoading = true
        mInterstitialAd = null
        val adUnitId = getInterstitialUnitId()
        InterstitialAd.load(mApp, adUnitId, mAdRequest, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                FbManager.logEvent("ad_inter_onAdLoaded")
                mInterstitialAd = interstitialAd
                mInterstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        Timber.i("The ad was dismissed")
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        Timber.i("The ad failed to show (${adError.message})")
                    }

                    override fun onAdShowedFullScreenContent() {
                        // Clearing the ad when it is shown lets the following loadInterstitial
                        // pass the guard and prefetch a fresh ad.
                        mInterstitialAd = null
                        loadInterstitial()
                    }
                })
                mIsInterstitialAdLoading = false
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                Timber.i("The ad failed to load (${loadAdError.message})")
                FbManager.logEvent("ad_inter_onAdFailedToLoad")
                mIsInterstitialAdLoading = false
            }
        })
    }

    @JvmStatic
    fun showInterstitial(activity: Activity): Boolean {
        // With no cached ad, a load starts for the next time and the caller gets false so it can
        // continue without an ad.
        if (mInterstitialAd == null) {
            loadInterstitial()
            FbManager.logEvent("ad_inter_noAdForShowing")
            return false
        }
        mInterstitialAd!!.show(activity)
        mLastInterstitialTime = System.currentTimeMillis()
        return true
    }

    private fun getInterstitialUnitId(): String {
        // mAdRequest must already exist here, because callers run initAdMobIfNecessary first.
        // Debug builds on unregistered devices get the test unit, and every other case gets the
        // production unit.
        if (GymupApp.sIsDebugMode && !mAdRequest.isTestDevice(mApp)) {
            return TEST_INTER_UNIT_ID
        }
        return PROD_INTER_UNIT_ID
    }


    /*    BANNER    */

    @JvmStatic
    fun isBannerAllowed(placement: Placement): Boolean {
        // Uses the same gates as interstitials, except there is no gap check since the last ad.
        if (mApp.isFullAccess) return false
        if (!placement.isLucky) return false
        if (System.currentTimeMillis() - mApp.firstLaunchTime <
            ConfigManager.noBannerDurationAfterFirstLaunch
        ) return false
        return true
    }

    @JvmStatic
    fun loadBanner() {
        if (mBannerAdView == null) {
            initAdMobIfNecessary()
            mBannerAdView = AdView(mApp)
            mBannerAdView!!.setAdSize(AdSize.BANNER)
            mBannerAdView?.setAdUnitId(getBannerUnitId())
        }

        // Skips a new request while one is loading; otherwise each call requests a fresh ad into
        // the same view.
        if (mBannerAdView != null && !mBannerAdView!!.isLoading) {
            mBannerAdView!!.loadAd(mAdRequest)
        }
    }

    @JvmStatic
    fun showBanner(vgContainer: ViewGroup) {
        // The first call only creates the view and starts loading it; the banner appears on a
        // later call.
        if (mBannerAdView == null) {
            loadBanner()
            return
        }

        if (vgContainer.indexOfChild(mBannerAdView) != -1) return
        val parent = mBannerAdView?.parent
        // A view can have only one parent, so it is detached from its previous container before
        // being added here. removeAllViews also clears that old container's other children.
        if (parent != null && parent is ViewGroup) {
            parent.removeAllViews()
        }
        vgContainer.removeAllViews()
        vgContainer.addView(mBannerAdView)
    }

    private fun getBannerUnitId(): String {
        if (GymupApp.sIsDebugMode && !mAdRequest.isTestDevice(mApp)) {
            return TEST_BANNER_UNIT_ID
        }
        return PROD_BANNER_UNIT_ID
    }
}
