/*
 * Decides whether an interstitial or a banner may appear for a placement, and logs every load and
 * show request as an analytics event through FbManager. Both checks run in the same order. Full
 * access refuses first. Then a fresh random draw against the placement's probability. Then enough
 * time must have passed since the first launch. showInterstitial always reports false, and
 * showBanner leaves the container untouched.
 */
package com.torlaria.gymup.data.legacy.monetization

import android.app.Activity
import android.view.ViewGroup

import com.torlaria.gymup.common.GymupApp
import com.torlaria.gymup.data.legacy.ConfigManager
import com.torlaria.gymup.data.legacy.FbManager

import kotlin.jvm.JvmStatic

/**
 * The ad manager of the screens of this generation: decides where an interstitial or a banner may
 * be shown (not with full access, only where the placement is lucky, not right after the first
 * launch). Stand-in for the ad network: the build carries no ad SDK and
 * no ad service answers, so no ad is ever loaded; loading and showing are logged and show nothing.
 */
object AdManagerAppodeal {
    private val mApp: GymupApp = GymupApp.get()

    @JvmStatic
    fun isInterstitialAllowed(placement: Placement): Boolean {
        // The order matters. A full-access user never spends a draw, and each call to isLucky
        // draws anew, so with prob 0.3 about three calls in ten pass the next check.
        if (mApp.isFullAccess()) return false
        if (!placement.isLucky) return false
        // no interstitial is ever shown, so none was shown within noInterDurationAfterLastInter
        return System.currentTimeMillis() - mApp.firstLaunchTime >=
                ConfigManager.noInterDurationAfterFirstLaunch
    }

    /**
     * Asks the ad network for an interstitial; none answers here.
     */
    fun loadInterstitial(activity: Activity) {
        FbManager.logEvent("ad_inter_load")
    }

    /**
     * @return whether an interstitial was shown: never, as none is ever loaded
     */
    @JvmStatic
    fun showInterstitial(activity: Activity): Boolean {
        FbManager.logEvent("ad_inter_noAdForShowing")
        return false
    }

    @JvmStatic
    fun isBannerAllowed(placement: Placement): Boolean {
        if (mApp.isFullAccess()) return false
        if (!placement.isLucky) return false
        // The difference from firstLaunchTime is in the units of currentTimeMillis. With a
        // configured duration of 86400000, a first launch 23 hours ago is still refused.
        return System.currentTimeMillis() - mApp.firstLaunchTime >=
                ConfigManager.noBannerDurationAfterFirstLaunch
    }

    /**
     * Puts the banner into the container; with no banner loaded the container stays empty.
     */
    @JvmStatic
    fun showBanner(activity: Activity, vgContainer: ViewGroup) {
        FbManager.logEvent("ad_banner_noAdForShowing")
    }
}
