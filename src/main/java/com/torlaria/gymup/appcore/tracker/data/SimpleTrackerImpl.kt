/*
 * Collects install-attribution data (the Play install referrer, the AppMetrica device id, and app
 * and device details) and posts it once per installation to a registration endpoint. init
 * activates AppMetrica on every call, then checks the stored send time; unless it is positive, it
 * launches an IO coroutine that builds a TrackerDataRequest and passes it to
 * trackerApi.regInstall. The send time is saved only when the response reports success, so any
 * failed attempt is retried on the next init. getCurrentTrackerData builds the same request on
 * demand without sending it. Two values persist across launches: the installation id, kept through
 * InstIdStorage, and the send time, kept through PrefProvider.
 */
package com.torlaria.gymup.appcore.tracker.data

import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.RemoteException
import android.provider.Settings
import android.telephony.TelephonyManager

import com.torlaria.gymup.appcore.analytic.AnalyticManager
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.tracker.SimpleTracker
import com.torlaria.gymup.appcore.tracker.TrackerData
import com.torlaria.gymup.appcore.tracker.data.storage.local.InstIdStorage
import com.torlaria.gymup.appcore.tracker.data.storage.remote.TrackerApi
import com.torlaria.gymup.appcore.utils.getInstallerForPackage
import com.torlaria.gymup.appcore.utils.isPositive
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
    internal val context: Context,
    private val prefProvider: PrefProvider,
    private val trackerApi: TrackerApi,
    private val analyticManager: AnalyticManager,
    private val instIdStorage: InstIdStorage
) : SimpleTracker {

    companion object {
        /**
         * Sent as trackerVersionCode in AppData on every request.
         */
        const val TRACKER_VERSION_CODE = 1
    }

    override val androidId: String by lazy {
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    /**
     * On first access, reads the stored id; if none is stored, it saves a fresh random UUID, so
     * later launches reuse it as long as the storage keeps it.
     */
    override val instId: String by lazy {
        instIdStorage.getInstId() ?: run {
            val instIdNew = UUID.randomUUID().toString()
            instIdStorage.addInstId(instIdNew)
            instIdNew
        }
    }

    /**
     * The backing field caches the preference after the first read; while no value is stored it
     * stays null and every get reads PrefProvider again. The setter writes through to preferences,
     * so a send time survives restarts.
     */
    private var trackerDataSendTime: Long? = null
        get() = field ?: prefProvider.getLongOrNull("trackerDataSendTime").also { field = it }
        set(value) {
            field = value
            prefProvider.saveLong("trackerDataSendTime", value)
        }


    override fun init(apiKey: String) {
        analyticManager.logEvent("tracker_init")
        initAppMetrica(apiKey)

        // A send time recorded by an earlier successful send makes later inits skip the request
        // entirely.
        if (trackerDataSendTime.isPositive()) {
            return
        }
        analyticManager.logEvent("tracker_request")
        requestAndSendData()
    }

    private fun requestAndSendData() {
        // init returns at once; the collection, which can wait up to about ten seconds for the
        // device id, runs on the IO dispatcher in its own scope.
        CoroutineScope(Dispatchers.IO).launch {
            // runCatching folds thrown exceptions into null, the same result as a missing referrer
            // or device id, so both are logged as tracker_requestError.
            val trackerDataRequest = runCatching {
                requestTrackerData()
            }.getOrNull()
            Timber.i("trackerDataRequest=$trackerDataRequest")

            if (trackerDataRequest == null) {
                analyticManager.logEvent("tracker_requestError")
                return@launch
            } else {
                analyticManager.logEvent("tracker_requestSuccess")
            }

            sendDataToServer(trackerDataRequest)
        }
    }

    override suspend fun getCurrentTrackerData(): TrackerData {
        // Reads the send time before the slow request, so the result pairs it with data gathered
        // afterwards.
        val trackerDataSendTime = trackerDataSendTime
        val currentTrackerDataRequest = requestTrackerData()
        return TrackerData(trackerDataSendTime, currentTrackerDataRequest)
    }

    private suspend fun sendDataToServer(trackerDataRequest: TrackerDataRequest) {
        val trackerDataResponse = runCatching {
            trackerApi.regInstall(trackerDataRequest)
        }.getOrNull()
        Timber.i("Send tracker data response: $trackerDataResponse")

        // A thrown exception gives a null response, and null and success == false both leave the
        // send time unset, so the next init tries again.
        if (trackerDataResponse?.success == true) {
            analyticManager.logEvent("tracker_sent")
            // Wall-clock milliseconds, positive, so later inits return early.
            trackerDataSendTime = System.currentTimeMillis()
        }
    }

    private suspend fun requestTrackerData(): TrackerDataRequest? {
        // The referrer is fetched first and the device id second; if either is null, no request is
        // built.
        val referrerDetails = requestReferrerDetails() ?: return null
        val appmetricaDeviceId = waitAppMetricaDeviceId() ?: return null

        val packageInfo = runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0)
        }.getOrNull()

        val appData = AppData(
            storeAppId = context.packageName,
            appVersionCode = packageInfo?.versionCode ?: 0,
            trackerVersionCode = TRACKER_VERSION_CODE,
            instId = instId,
            firstLaunchTime = analyticManager.firstLaunchTime ?: 0,
            installerPackageName = context.getInstallerForPackage(context.packageName)
        )

        // The safe cast leaves operator null when the service is unavailable.
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // The offset ignores daylight saving and truncates toward zero; for UTC+5:30, rawOffset is
        // 19800000 ms and 19800000 / 1000 / 60 / 60 gives 5.
        val deviceData = DeviceData(
            androidId = androidId,
            os = "android",
            osVersion = Build.VERSION.RELEASE,
            brand = Build.BRAND,
            model = Build.MODEL,
            locale = Resources.getSystem().configuration.locale.toString(),
            // raw UTC offset in whole hours
            timeZoneOffset = TimeZone.getDefault().rawOffset / 1000 / 60 / 60,
            operator = telephonyManager?.networkOperatorName,
            googleAid = getGoogleAid(context)
        )

        // Referrer timestamps arrive in seconds and are scaled to milliseconds, so 1700000000 s
        // becomes 1700000000000 ms.
        val googlePlayData = GooglePlayData(
            referrer = referrerDetails.installReferrer,
            referrerClickTimeMs = referrerDetails.referrerClickTimestampSeconds * 1000,
            installBeginTimeMs = referrerDetails.installBeginTimestampSeconds * 1000
        )

        val appmetricaData = AppmetricaData(
            appmetricaDeviceId = appmetricaDeviceId
        )

        return TrackerDataRequest(
            appData = appData,
            deviceData = deviceData,
            googlePlayData = googlePlayData,
            appmetricaData = appmetricaData
        )
    }

    private suspend fun getGoogleAid(context: Context): String? {
        // The blocking advertising-id lookup runs in a separate IO coroutine that resumes the
        // continuation once; any failure resumes with null instead of throwing.
        return suspendCoroutine { cont ->
            CoroutineScope(Dispatchers.IO).launch {
                val adInfo = runCatching {
                    AdvertisingIdClient.getAdvertisingIdInfo(context)
                }.getOrNull()
                cont.resume(adInfo?.id)
            }
        }
    }

    // Polls AppMetrica once a second, giving up after 10 seconds
    private suspend fun waitAppMetricaDeviceId(): String? {
        var appmetricaDeviceId = AppMetrica.getDeviceId(context)
        if (appmetricaDeviceId != null) {
            return appmetricaDeviceId
        }

        // After the immediate check fails, the loop checks again at about 1, 2, … 9 seconds; when
        // the 10-second limit cancels the pending delay, withTimeoutOrNull returns null.
        return withTimeoutOrNull(10000) {
            delay(1000)
            appmetricaDeviceId = AppMetrica.getDeviceId(context)
            while (appmetricaDeviceId == null) {
                delay(1000)
                appmetricaDeviceId = AppMetrica.getDeviceId(context)
            }
            appmetricaDeviceId
        }
    }

    private suspend fun requestReferrerDetails(): ReferrerDetails? {
        // The continuation is resumed from the setup-finished callback, or with null if
        // startConnection throws; the disconnect callback only logs.
        return suspendCoroutine { cont ->
            val referrerClient = InstallReferrerClient.newBuilder(context).build()
            try {
                referrerClient.startConnection(object : InstallReferrerStateListener {
                    override fun onInstallReferrerSetupFinished(responseCode: Int) {
                        var referrerDetails: ReferrerDetails? = null
                        when (responseCode) {
                            InstallReferrerClient.InstallReferrerResponse.OK -> {
                                try {
                                    // A RemoteException leaves referrerDetails null, which makes
                                    // requestTrackerData return null.
                                    referrerDetails = referrerClient.installReferrer
                                } catch (e: RemoteException) {
                                    Timber.e("Error getting referrer, e=${e.message}")
                                }
                                referrerClient.endConnection()
                            }
                            else -> Timber.e("Referrer setup error, responseCode is $responseCode")
                        }
                        // Any response code other than OK resumes with null.
                        cont.resume(referrerDetails)
                    }

                    override fun onInstallReferrerServiceDisconnected() {
                        Timber.e("onInstallReferrerServiceDisconnected")
                    }
                })
            } catch (e: Exception) {
                Timber.e("Error starting connection, e=${e.message}")
                cont.resume(null)
            }
        }
    }

    /**
     * activate runs before auto-tracking is enabled, and the cast expects applicationContext to be
     * an Application. Because init calls this on every launch, AppMetrica is active even after the
     * data has been sent.
     */
    private fun initAppMetrica(apiKey: String) {
        val config = AppMetricaConfig.newConfigBuilder(apiKey).build()
        AppMetrica.activate(context, config)
        AppMetrica.enableActivityAutoTracking(context.applicationContext as Application)
    }

}
