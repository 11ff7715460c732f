/*
 * Holds one quote parsed from JSON: an id, per-language author and phrase objects, and an image
 * URL. loadFromPref restores the saved quote and then decodes its image from the disk cache if a
 * cached copy exists. loadBitmapFromServerIfNecessary downloads a missing image on a new thread,
 * writes it to the cache and then signals the listener. Text is read in the language given to
 * setDesiredLanguage, with English as the fallback. All instances share the cache directory and
 * the decode options through the companion object.
 */
package com.torlaria.gymup.data.legacy.home

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import com.torlaria.gymup.common.GymupApp
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.model.PrefManager
import com.torlaria.gymup.app_user.model.GeneralApi

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

class Quote {
    var id: Long = -1
    var bitmap: Bitmap? = null
    var author: JSONObject? = null
    var phrase: JSONObject? = null
    private var imgUrl: String? = null
    private var mDesiredLang: String? = null
    /**
     * The raw JSON is kept so saveToPref writes back exactly what was loaded; while it is null,
     * nothing is saved.
     */
    private var mJsonObject: JSONObject? = null

    fun loadFromPref() {
        val qString = PrefManager.get().getString("quote", null) ?: return
        var qJson: JSONObject
        try {
            qJson = JSONObject(qString)
        } catch (e: JSONException) {
            Timber.e(e)
            return
        }
        loadFromJson(qJson)
        // This must run after loadFromJson, because it reads the imgUrl taken from the stored
        // JSON.
        loadBitmapFromCacheIfNecessary(imgUrl)
    }

    fun loadFromJson(jsonObjQuote: JSONObject?) {
        mJsonObject = jsonObjQuote
        if (mJsonObject != null) {
            id = jsonObjQuote!!.optLong("id")
            author = jsonObjQuote.optJSONObject("author")
            phrase = jsonObjQuote.optJSONObject("phrase")
            // optString returns an empty string for a missing key, and the image loaders treat
            // that the same as having no URL.
            imgUrl = jsonObjQuote.optString("imgUrl")
        }
    }

    /**
     * If no language is set, or that language has no text, the English entry is used. For example,
     * desired "de" with only "en" present returns the English text.
     */
    fun extractPhrase(): String? {
        val p = phrase ?: return null
        return mDesiredLang?.let { MyLib.optString(p, it) }
            ?: // get text from another language (by default - english)
                    MyLib.optString(p, "en")
    }

    fun extractAuthor(): String? {
        val a = author ?: return null
        return mDesiredLang?.let { MyLib.optString(a, it) }
            ?: // get text from another language (by default - english)
                    MyLib.optString(a, "en")
    }

    fun setDesiredLanguage(appLang: String?) {
        mDesiredLang = appLang
    }

    fun saveToPref() {
        if (mJsonObject != null) PrefManager.get().save("quote", mJsonObject.toString())
    }

    fun isCorrect(): Boolean {
        return id > 0 && extractPhrase() != null
    }

    /**
     * Load image from cache. If image is not stored in cache, nothing happens.
     */
    private fun loadBitmapFromCacheIfNecessary(imgUrl: String?) {
        if (imgUrl.isNullOrEmpty()) return
        // The file name is the URL's last path segment, so ".../quotes/a1.jpg" maps to a1.jpg
        // under CACHE_THUMB_DIR. This is the same name saveImageInCache writes.
        val imgPath = CACHE_THUMB_DIR + File.separator + extractImageName(imgUrl)
        val bmFile = File(imgPath)
        if (!bmFile.exists()) return
        if (optionsCache == null) {
            optionsCache = BitmapFactory.Options()
            // RGB_565 stores two bytes per pixel instead of four and drops transparency.
            optionsCache!!.inPreferredConfig = Bitmap.Config.RGB_565
        }

        bitmap = BitmapFactory.decodeFile(imgPath, optionsCache)
    }

    /**
     * Load an image from server and cache it. If image is already loaded or has no url,
     * task completes immediately.
     */
    fun loadBitmapFromServerIfNecessary(listener: LoadImageListener) {
        // The local copy allows the smart cast and fixes the URL the thread will use.
        val imgUrlLocal = imgUrl
        if (bitmap != null || imgUrlLocal.isNullOrEmpty()) {
            listener.onReady()
            return
        }

        // After a download, the listener runs on this background thread. When no download is
        // needed, it runs on the caller's thread. After an IOException it is not called.
        Thread {
            bitmap = try {
                GeneralApi.getBitmapByUrlSync(imgUrlLocal)
            } catch (e: IOException) {
                Timber.e(e)
                return@Thread
            }

            saveImageInCache(bitmap, imgUrlLocal)
            Timber.i("Quote bitmap is downloaded and cached")
            listener.onReady()
        }.start()
    }

    private fun saveImageInCache(bitmap: Bitmap?, imgUrl: String?) {
        try {
            val dir = File(CACHE_THUMB_DIR)
            if (!dir.exists()) dir.mkdirs()
            val imageName = extractImageName(imgUrl)
            if (imageName != null) {
                val file = File(dir, imageName)
                val fOut = FileOutputStream(file)
                bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, fOut)
                fOut.close()
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    private fun extractImageName(imgUrl: String?): String? {
        return Uri.parse(imgUrl).lastPathSegment
    }

    interface LoadImageListener {
        fun onReady()
    }

    companion object {
        private var optionsCache: BitmapFactory.Options? = null

        val CACHE_THUMB_DIR =
            (GymupApp.get().cacheDir.toString() + File.separator + "Images" + File.separator + "Quotes")
    }
}
