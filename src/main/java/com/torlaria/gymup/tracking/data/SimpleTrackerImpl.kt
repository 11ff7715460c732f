/*
 * Collects install-attribution data and posts it to the backend once per installation. init logs
 * an event and activates AppMetrica, then, unless a stored send time passes isPositive, launches a
 * background coroutine that builds a TrackerDataRequest and sends it through gymupApi.regInstall.
 * A request needs both the Play install referrer details and an AppMetrica device id, and nothing
 * is sent if either is missing. The send time is cached in memory and persisted in prefRepo, and
 * it is set only after a successful server response, so a failed attempt is retried on the next
 * init.
 */
package com.torlaria.gymup.tracking.data

import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.RemoteException
import android.telephony.TelephonyManager
import com.torlaria.gymup.analytic.domain.AnalyticRepo
import com.torlaria.gymup.common.utils.getInstallerForPackage
import com.torlaria.gymup.common.utils.isPositive
import com.torlaria.gymup.network.data.GymupApi
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.profile.domain.ProfileRepo
import com.torlaria.gymup.tracking.domain.SimpleTracker
import com.torlaria.gymup.tracking.domain.TrackerData
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.AppMetricaConfig
import java.util.TimeZone
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import timber.log.Timber

class SimpleTrackerImpl(
    val app: Application,
    private val prefRepo: PrefRepo,
    private val gymupApi: GymupApi,
    private val profileRepo: ProfileRepo,
    private val analyticRepo: AnalyticRepo,
) : SimpleTracker {
    /**
     * Loaded from prefs on first read and written through to prefs on every assignment; while
     * nothing is stored the getter goes back to prefs on each read.
     */
    private var trackerDataSendTime: Long? = null
            get() {
                if (field == null)
                    field = prefRepo.getLongOrNull("trackerDataSendTime")
                return field
            }
            set(value) {
                field = value
                prefRepo.saveLong("trackerDataSendTime", value)
            }

    /**
     * AppMetrica is activated on every call, before the send-time check, so the SDK is running
     * even when no request is made.
     */
    override fun init() {
        analyticRepo.logEvent("tracker_init")
        initAppMetrica()
        if (trackerDataSendTime.isPositive())
            return
        analyticRepo.logEvent("tracker_request")
        requestAndSendData()
    }

    private fun requestAndSendData() {
        // The scope is not tied to any lifecycle and init returns at once; thrown errors and a
        // null request (no referrer or no device id) are both logged as tracker_requestError.
        CoroutineScope(Dispatchers.IO).launch {
            val trackerDataRequest = runCatching {
                requestTrackerData()
            }.getOrNull()
            Timber.i("trackerDataRequest=$trackerDataRequest")
            if (trackerDataRequest == null) {
                analyticRepo.logEvent("tracker_requestError")
            } else {
                analyticRepo.logEvent("tracker_requestSuccess")
                sendDataToServer(trackerDataRequest)
            }
        }
    }

    /**
     * Builds a request without sending it and leaves the stored send time unchanged; unlike
     * requestAndSendData, errors from requestTrackerData are not caught here and reach the caller.
     */
    override suspend fun getCurrentTrackerData(): TrackerData {
        val lastSendDate = trackerDataSendTime
        val trackerDataRequest = requestTrackerData()
        return TrackerData(trackerDataSendTime = lastSendDate, willData = trackerDataRequest)
    }

    private suspend fun sendDataToServer(trackerDataRequest: TrackerDataRequest) {
        val trackerDataResponse = runCatching {
            gymupApi.regInstall(trackerDataRequest)
        }.getOrNull()
        Timber.i("Send tracker data response: $trackerDataResponse")
        // A network error (null response) or success other than true leaves trackerDataSendTime
        // unset, which keeps the next init retrying.
        if (trackerDataResponse?.success == true) {
            analyticRepo.logEvent("tracker_sent")
            trackerDataSendTime = System.currentTimeMillis()
        }
    }

    private suspend fun requestTrackerData(): TrackerDataRequest? {
        // The referrer is fetched first, so the AppMetrica wait of up to 10 seconds happens only
        // when referrer details were obtained.
        val referrerDetails = requestReferrerDetails() ?: return null
        val appmetricaDeviceId = waitAppMetricaDeviceId() ?: return null
        val packageInfo = runCatching {
            app.packageManager.getPackageInfo(app.packageName, 0)
        }.getOrNull()
        // versionCode falls back to 0 when the package lookup fails, and firstLaunchTimestamp
        // falls back to 0 when analyticRepo has no first launch time.
        val appData = AppData(
            packageName = app.packageName,
            versionCode = packageInfo?.versionCode ?: 0,
            trackerVersionCode = TRACKER_VERSION_CODE,
            instId = profileRepo.instId,
            firstLaunchTimestamp = analyticRepo.firstLaunchTime ?: 0L,
            installer = getInstallerForPackage(app.baseContext, app.packageName)
        )
        val phoneManager = app.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // timezone is the raw offset in whole hours, truncated by integer division and ignoring
        // daylight saving: +5:30 gives 19,800,000 ms, then 19,800 s, 330 min and 5 h. The mcc
        // field is filled with the network operator name.
        val deviceData = DeviceData(
            androidId = profileRepo.getAndroidId(),
            os = "android",
            version = Build.VERSION.RELEASE,
            brand = Build.BRAND,
            model = Build.MODEL,
            locale = Resources.getSystem().configuration.locale.toString(),
            timezone = TimeZone.getDefault().rawOffset / 1000 / 60 / 60,
            mcc = phoneManager?.networkOperatorName,
            gpsAdid = getGoogleAid(app)
        )
        // Referrer timestamps are converted from seconds to milliseconds
        val googlePlayData = GooglePlayData(
            referrerDetails.installReferrer,
            referrerDetails.referrerClickTimestampSeconds * 1000,
            referrerDetails.installBeginTimestampSeconds * 1000
        )
        val appmetricaData = AppmetricaData(appmetricaDeviceId)
        return TrackerDataRequest(
            app = appData,
            device = deviceData,
            google = googlePlayData,
            appmetrica = appmetricaData
        )
    }

    /**
     * Getting Google Advertising Id
     * @return identifier
     */
    private suspend fun getGoogleAid(context: Context): String? = suspendCoroutine { continuation ->
        CoroutineScope(Dispatchers.IO).launch {
            // getAdvertisingIdInfo blocks, so it runs on the IO dispatcher; any failure resumes
            // the caller with null instead of throwing.
            continuation.resume(
                runCatching { AdvertisingIdClient.getAdvertisingIdInfo(context).id  }.getOrNull()
            )
        }
    }

    /**
     * Waits for some time for the device id for AppMetrica to appear.
     * If id is not received, return null
     *
     */
    private suspend fun waitAppMetricaDeviceId(): String? {
        var appMetricaDeviceId: String? = AppMetrica.getDeviceId(app)
        if (appMetricaDeviceId != null) return appMetricaDeviceId
        // After an immediate check, the loop waits 1 s between polls until an id appears or 10 s
        // pass; for example, an id that appears at 2.5 s is picked up by the poll at 3 s, while a
        // timeout cancels the loop and leaves the variable null.
        withTimeoutOrNull(TIMEOUT_GETTING_APPMETRICA_ID) {
            delay(DELAY_GETTING_APPMETRICA_ID)
            do {
                appMetricaDeviceId = AppMetrica.getDeviceId(app)
                if (appMetricaDeviceId == null)
                    delay(DELAY_GETTING_APPMETRICA_ID)
            } while (appMetricaDeviceId == null)
        }
        return appMetricaDeviceId
    }

    /**
     * Requests the install referrer details from Google Play.
     * If they can't be received, return null
     *
     */
    private suspend fun requestReferrerDetails(): ReferrerDetails? = suspendCoroutine { continuation ->
        val referrerClient: InstallReferrerClient = InstallReferrerClient.newBuilder(app).build()
        // Only onInstallReferrerSetupFinished resumes the continuation, once on each branch; the
        // disconnect callback only logs.
        val installReferrerStateListener = object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                when (responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        var referrerDetails: ReferrerDetails? = null
                        try {
                            // A RemoteException leaves referrerDetails null, so the caller still
                            // gets a result, just null.
                            referrerDetails = referrerClient.installReferrer
                        } catch (e: RemoteException) {
                            Timber.e("Error getting referrer, e=${e.message}")
                        }
                        // The connection is closed only on the OK path, after the details have
                        // been read.
                        referrerClient.endConnection()
                        continuation.resume(referrerDetails)
                    }
                    else -> {
                        Timber.e("Referrer setup error, responseCode is $responseCode")
                        continuation.resume(null)
                    }
                }
            }

            override fun onInstallReferrerServiceDisconnected() {
                Timber.e("onInstallReferrerServiceDisconnected")
            }
        }
        // If startConnection throws, the listener is never called, so the continuation is resumed
        // with null here.
        try {
            referrerClient.startConnection(installReferrerStateListener)
        } catch (e: Exception) {
            Timber.e("Error starting connection, e=${e.message}")
            continuation.resume(null)
        }
    }

    private fun initAppMetrica() {
        // Creating an extended library configuration.
        val config = AppMetricaConfig
            .newConfigBuilder("YOUR_APPMETRICA_API_KEY")
            .build()
        // Initializing the AppMetrica SDK.
        AppMetrica.activate(app, config)
        // Automatic tracking of user activity.
        AppMetrica.enableActivityAutoTracking(app);
    }

    /**
     * TRACKER_VERSION_CODE is sent as trackerVersionCode; the timeout and delay are in
     * milliseconds and drive waitAppMetricaDeviceId.
     */
    companion object {
        const val TRACKER_VERSION_CODE = 1

        const val TIMEOUT_GETTING_APPMETRICA_ID = 10_000L
        const val DELAY_GETTING_APPMETRICA_ID = 1_000L
    }
}
