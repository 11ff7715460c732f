/*
 * Implements QuoteStorage with two independent stores: load and save keep one quote under the pref
 * key quote through the Moshi adapter, and getImage and saveImage map an image url to a cache file
 * through imageFile.
 */
package com.torlaria.gymup.feature.motivation.data.storage.local

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.squareup.moshi.Moshi
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.feature.motivation.data.storage.QuoteStorage
import com.torlaria.gymup.feature.motivation.data.storage.entity.QuoteSt
import okhttp3.ResponseBody
import timber.log.Timber
import java.io.File

/**
 * The quote is kept as JSON in prefs, its images in the cache dir, named by the url's last segment.
 */
class LocalQuoteStorage(
    private val context: Context,
    private val prefProvider: PrefProvider,
    moshi: Moshi,
) : QuoteStorage {

    private val adapter = moshi.adapter(QuoteSt::class.java)

    private val imagesDir: File
        get() = File(context.cacheDir, "Images" + File.separator + "Quotes")

    override fun load(): QuoteSt? {
        val json = prefProvider.getStringOrNull("quote") ?: return null
        // Unparsable JSON is logged and read as no quote rather than thrown.
        return runCatching { adapter.fromJson(json) }.onFailure { Timber.e(it) }.getOrNull()
    }

    override fun save(quoteSt: QuoteSt?) {
        prefProvider.saveString("quote", quoteSt?.let { adapter.toJson(it) })
    }

    /**
     * Gives null when the url has no path, the file is absent, or decodeFile cannot decode it.
     */
    override fun getImage(imgUrl: String): Bitmap? {
        val file = imageFile(imgUrl) ?: return null
        if (!file.exists()) return null
        return BitmapFactory.decodeFile(file.path)
    }

    override fun saveImage(imgUrl: String?, responseBody: ResponseBody): Boolean {
        val file = imageFile(imgUrl) ?: return false
        return try {
            file.parentFile?.mkdirs()
            // use closes both streams; any error is logged and reported as false.
            responseBody.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
            true
        } catch (e: Exception) {
            Timber.e(e)
            false
        }
    }

    private fun imageFile(imgUrl: String?): File? {
        // Only the last path segment names the file: urls ending in /q/1.jpg and /r/1.jpg share
        // 1.jpg, and a url without a path gives null.
        val name = imgUrl?.let { Uri.parse(it).lastPathSegment } ?: return null
        return File(imagesDir, name)
    }
}
