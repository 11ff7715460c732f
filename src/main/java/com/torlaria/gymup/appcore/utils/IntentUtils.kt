/*
 * Each function returns a ready Intent and starts nothing; starting one when no app can receive it
 * throws ActivityNotFoundException. File-based intents turn a path into a content uri through
 * getFileUri and add a grant flag, so the receiving app may read the file, and for the camera also
 * write it. The path must lie in a directory that the FileProvider exposes, or getUriForFile
 * throws IllegalArgumentException. Settings intents depend on the API level, which
 * getAppInfoNotificationsIntent checks and the @RequiresApi mark states.
 */
package com.torlaria.gymup.appcore.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.provider.Settings
import androidx.annotation.RequiresApi
import androidx.core.content.FileProvider
import java.io.File

/**
 * Builds the intents the app hands to other apps and to system settings. Local files are passed
 * as content uris of the app's FileProvider ("<package>.fileprovider") with a read grant.
 */
object IntentUtils {

    fun getBrowserIntent(url: String): Intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

    /** Plain text for any messenger or mail app. */
    fun getSendMsgIntent(text: String): Intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, text)
    }

    /** A mail to [email]; only mail apps handle "mailto:". */
    fun getSendEmailIntent(email: String, subject: String? = null, text: String? = null): Intent =
        Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).apply {
            // EXTRA_EMAIL takes a String array, so the single address is wrapped in one, while the
            // uri stays a bare "mailto:".
            putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
            // A null subject or text adds no extra at all, rather than an empty one.
            subject?.let { putExtra(Intent.EXTRA_SUBJECT, it) }
            text?.let { putExtra(Intent.EXTRA_TEXT, it) }
        }

    /** Sends the file at [filePath] with [extraText] beside it. */
    fun getShareFileIntent(
        context: Context,
        filePath: String,
        extraText: String?,
        mimeType: String = "application/octet-stream"
    ): Intent = Intent(Intent.ACTION_SEND).apply {
        type = mimeType
        putExtra(Intent.EXTRA_STREAM, getFileUri(context, filePath))
        extraText?.let { putExtra(Intent.EXTRA_TEXT, it) }
        // The read grant covers the uri in EXTRA_STREAM for the app that receives the send.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    /** Opens the image file at [path] in a viewer app. */
    fun getViewImageIntent(context: Context, path: String): Intent =
        getViewImageIntentByUri(getFileUri(context, path))

    fun getViewImageIntentByUri(uri: Uri): Intent = Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(uri, "image/*")
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    /** The camera app writes the photo to the file at [path]. */
    fun getCameraIntent(context: Context, path: String): Intent =
        Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            // EXTRA_OUTPUT makes the camera write the full-size photo to this uri instead of
            // returning a small thumbnail in the result.
            putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(context, path))
            // The camera app needs the write grant to fill the file.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }

    /** Picks one image from the gallery; the result's data is its uri. */
    fun getPickPhotoIntent(): Intent =
        Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)

    /**
     * The market: scheme opens the page in an installed store app; a device without such an app
     * has no handler for it.
     */
    fun getGooglePlayIntent(packageName: String): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))

    /** The app's page in RuStore. */
    fun getRuStoreIntent(): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.rustore.ru/app/com.torlaria.gymup"))

    /** The system app info screen of [packageName]. */
    fun getAppDetailsIntent(packageName: String): Intent =
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName"))

    /** The system list where apps can be exempted from battery optimisation. */
    fun getIgnoreBatteryOptimizationsIntent(): Intent =
        Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)

    /** The system settings of one notification channel of this app. */
    fun getChannelSettingsIntent(context: Context, channelId: String): Intent =
        Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS).apply {
            // EXTRA_CHANNEL_ID is looked up within the package given by EXTRA_APP_PACKAGE.
            putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            putExtra(Settings.EXTRA_CHANNEL_ID, channelId)
        }

    /** The notification settings of this app (the app info screen before Android 8). */
    fun getAppInfoNotificationsIntent(context: Context): Intent =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        } else {
            getAppDetailsIntent(context.packageName)
        }

    /** The screen where the user allows this app to set exact alarms. */
    @RequiresApi(Build.VERSION_CODES.S)
    fun getAlarmReminderPermissionIntent(context: Context): Intent =
        Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:${context.packageName}"))

    /**
     * The authority must match the FileProvider declared in the manifest, or getUriForFile throws.
     */
    private fun getFileUri(context: Context, path: String): Uri =
        FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(path))
}
