/*
 * Gathers install-attribution data once and posts it to a tracker server. On init it starts
 * AppMetrica, then checks a persisted send time and, if none is recorded, builds a
 * TrackerDataRequest on an IO coroutine and sends it through TrackerApi. The request combines the
 * Play install referrer, the AppMetrica device id, package and device details and the advertising
 * id. The only state shared between runs is the persisted send time, which is written just after a
 * successful response, so later inits skip sending.
 */
package com.torlaria.gymup.core.tracker.data

import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.RemoteException
import android.provider.Settings
import android.telephony.TelephonyManager
import com.torlaria.gymup.core.analytic.AnalyticManager
import com.torlaria.gymup.core.pref.PrefProvider
import com.torlaria.gymup.core.tracker.SimpleTracker
import com.torlaria.gymup.core.tracker.TrackerData
import com.torlaria.gymup.core.tracker.data.storage.local.InstIdStorage
import com.torlaria.gymup.core.tracker.data.storage.remote.TrackerApi
import com.torlaria.gymup.core.utils.getInstallerForPackage
import com.torlaria.gymup.core.utils.isPositive
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.AppMetricaConfig
import java.util.TimeZone
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import timber.log.Timber

class SimpleTrackerImpl(
    private val context: Context,
    private val prefProvider: PrefProvider,
    private val trackerApi: TrackerApi,
    private val analyticManager: AnalyticManager,
    private val instIdStorage: InstIdStorage
) : SimpleTracker {

    // Cached; read from prefs on first access
    private var trackerDataSendTime: Long? = null
        get() {
            // While the stored value is missing, field stays null, so every read goes back to
            // prefs until a value is set.
            if (field == null) {
                field = prefProvider.getLongOrNull("trackerDataSendTime")
            }
            return field
        }
        set(value) {
            field = value
            // Each assignment is saved, so the send time survives restarts and the init check sees
            // it.
            prefProvider.saveLong("trackerDataSendTime", value)
        }

    override val androidId by lazy {
        Settings.Secure.getString(context.contentResolver, "android_id")
    }

    override val instId by lazy {
        // A stored id is reused; otherwise a new UUID is generated and stored, so later reads and
        // launches return the same value.
        instIdStorage.getInstId() ?: UUID.randomUUID().toString().also {
            instIdStorage.addInstId(it)
        }
    }

    override fun init() {
        analyticManager.logEvent("tracker_init")
        initAppMetrica()

        // Returns early when isPositive holds for the stored send time. Otherwise no successful
        // send is recorded, so every launch tries again.
        if (trackerDataSendTime.isPositive()) {
            return // data was already sent
        }

        analyticManager.logEvent("tracker_request")
        requestAndSendData()
    }

    private fun requestAndSendData() {
        // The work runs in a new IO scope that is not cancelled with any caller, so init returns
        // at once.
        CoroutineScope(Dispatchers.IO).launch {
            // A thrown exception and a null result are both logged as a request error, and nothing
            // is sent.
            val trackerDataRequest = runCatching { requestTrackerData() }.getOrNull()
            Timber.i("trackerDataRequest=$trackerDataRequest")

            if (trackerDataRequest == null) {
                analyticManager.logEvent("tracker_requestError")
            } else {
                analyticManager.logEvent("tracker_requestSuccess")
                sendDataToServer(trackerDataRequest)
            }
        }
    }

    /**
     * Builds a fresh payload without sending it. curDataToSend is null whenever the referrer or
     * AppMetrica id cannot be obtained.
     */
    override suspend fun getCurrentTrackerData(): TrackerData {
        return TrackerData(
            sendTimestamp = trackerDataSendTime,
            curDataToSend = requestTrackerData()
        )
    }

    private suspend fun sendDataToServer(trackerDataRequest: TrackerDataRequest) {
        val response = runCatching { trackerApi.regInstall(trackerDataRequest) }.getOrNull()
        Timber.i("Send tracker data response: $response")

        // Only an explicit success stores the send time. Errors, exceptions and false responses
        // leave it unset, so the next init retries.
        if (response?.success == true) {
            analyticManager.logEvent("tracker_sent")
            trackerDataSendTime = System.currentTimeMillis()
        }
    }

    private suspend fun requestTrackerData(): TrackerDataRequest? {
        // The referrer is fetched first. Only then does the code wait up to about ten seconds for
        // the AppMetrica id, and a missing value from either one aborts the whole request.
        val referrerDetails = requestReferrerDetails() ?: return null
        val appMetricaDeviceId = waitAppMetricaDeviceId() ?: return null

        val packageInfo = runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0)
        }.getOrNull()

        val appData = AppData(
            packageName = context.packageName,
            versionCode = packageInfo?.versionCode ?: 0,
            trackerVersion = TRACKER_VERSION_CODE,
            instId = instId,
            firstLaunchTimestamp = analyticManager.getFirstLaunchTime() ?: 0L,
            installPackage = getInstallerForPackage(context, context.packageName)
        )

        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val deviceData = DeviceData(
            androidId = androidId,
            platform = "android",
            osVersion = Build.VERSION.RELEASE,
            brand = Build.BRAND,
            model = Build.MODEL,
            language = Resources.getSystem().configuration.locale.toString(),
            tz = TimeZone.getDefault().rawOffset / 1000 / 60 / 60,
            operator = telephonyManager?.networkOperatorName,
            gaid = getGoogleAid(context)
        )

        val googlePlayData = GooglePlayData(
            referrerUrl = referrerDetails.installReferrer,
            referrerClickTimestamp = referrerDetails.referrerClickTimestampSeconds * 1000,
            installBeginTimestamp = referrerDetails.installBeginTimestampSeconds * 1000
        )

        val appmetricaData = AppmetricaData(
            appmetricaDeviceId = appMetricaDeviceId
        )

        return TrackerDataRequest(
            appData = appData,
            deviceData = deviceData,
            googlePlayData = googlePlayData,
            appmetricaData = appmetricaData
        )
    }

    /**
     * Runs the blocking advertising-id lookup on IO and resumes with its id, or with null when the
     * lookup threw.
     */
    private suspend fun getGoogleAid(context: Context): String? = suspendCoroutine { continuation ->
        CoroutineScope(Dispatchers.IO).launch {
            val adIdInfo = runCatching {
                AdvertisingIdClient.getAdvertisingIdInfo(context)
            }.getOrNull()

            continuation.resume(adIdInfo?.id)
        }
    }

    private suspend fun waitAppMetricaDeviceId(): String? {
        val timeout = 10_000L
        var id: String? = AppMetrica.getDeviceId(context)
        if (id != null) {
            return id
        } else {
            // An id available immediately is returned. Otherwise the code waits one second and
            // then polls every second. If ten seconds pass with no id, the timeout ends the loop
            // and null is returned.
            withTimeoutOrNull(timeout) {
                delay(1_000L)
                while (AppMetrica.getDeviceId(context).also { id = it } == null) {
                    delay(1_000L)
                }
            }
        }

        return id
    }

    /**
     * Turns the callback-based referrer client into a suspend call. It resumes from the setup
     * callback, or from the catch below when the connection cannot start.
     */
    private suspend fun requestReferrerDetails(): ReferrerDetails? = suspendCoroutine { continuation ->
        val referrerClient = InstallReferrerClient.newBuilder(context).build()

        val referrerStateListener = object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                var referrerDetails: ReferrerDetails? = null
                when (responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        try {
                            referrerDetails = referrerClient.installReferrer
                        } catch (e: RemoteException) {
                            Timber.e("Error getting referrer, e=${e.message}")
                        }
                        referrerClient.endConnection()
                    }

                    else -> {
                        Timber.e("Referrer setup error, responseCode is $responseCode")
                    }
                }
                // Resumes with null for any non-OK response code or a RemoteException, and
                // requestTrackerData treats that null as no data.
                continuation.resume(referrerDetails)
            }

            override fun onInstallReferrerServiceDisconnected() {
                Timber.e("onInstallReferrerServiceDisconnected")
            }
        }

        try {
            referrerClient.startConnection(referrerStateListener)
        } catch (e: Exception) {
            Timber.e("Error starting connection, e=${e.message}")
            // Resuming here keeps the caller from waiting on a setup callback that may never
            // arrive.
            continuation.resume(null)
        }
    }

    /**
     * Runs on every init, before the send-time check, so AppMetrica can produce the device id that
     * waitAppMetricaDeviceId polls for.
     */
    private fun initAppMetrica() {
        val apiKey = "YOUR_APPMETRICA_API_KEY"
        val config = AppMetricaConfig.newConfigBuilder(apiKey).build()

        AppMetrica.activate(context, config)
        AppMetrica.enableActivityAutoTracking(context.applicationContext as Application)
    }

    companion object {
        /**
         * Sent as trackerVersion in each AppData payload.
         */
        const val TRACKER_VERSION_CODE = 1
    }
}
