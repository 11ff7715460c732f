// Stand-in for com.google.android.gms.ads.identifier.AdvertisingIdClient (play-services-ads-identifier),
// not served by Maven Central. There is no advertising id; ad tracking is limited.
package com.google.android.gms.ads.identifier

import android.content.Context

class AdvertisingIdClient {

    class Info(val id: String?, val isLimitAdTrackingEnabled: Boolean)

    companion object {
        @JvmStatic
        fun getAdvertisingIdInfo(context: Context): Info = Info(null, true)
    }
}
