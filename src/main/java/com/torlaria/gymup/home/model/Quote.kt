package com.torlaria.gymup.home.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import com.torlaria.gymup.app_user.model.GeneralApi
import com.torlaria.gymup.common.GymupApp
import com.torlaria.gymup.common.model.PrefManager
import com.torlaria.gymup.common.utils.MyLib

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

/**
 * This class represents motivation quotes (aphorisms, maxims, etc.)<br></br>
 * It represents quote important data and the json that is used for acquiring it
 */
class Quote {
    /** Quote unique id  */
    @JvmField
    var id: Long = -1
    /** quote author's name  */
    var author: JSONObject? = null
    var phrase: JSONObject? = null
    /** image for the quote  */
    @JvmField
    var bitmap: Bitmap? = null
    /** desired language for quote (using for extracting author or phrase)  */
    private var desiredLang: String? = null
    private var imgUrl: String? = null
    /** json for parsing quote (created from json-string)  */
    private var jsonObject: JSONObject? = null

    /**
     * Reads only the local cache and never the network. No saved quote or unparsable JSON leaves
     * the defaults, with id -1, so isCorrect() stays false.
     */
    fun loadFromPref() {
        val quoteJsonStr = PrefManager.get().getString("quote", null)
        quoteJsonStr ?: return

        val jobj: JSONObject
        try {
            jobj = JSONObject(quoteJsonStr)
        } catch (e: JSONException) {
            Timber.e(e)
            return
        }

        loadFromJson(jobj)
        loadBitmapFromCacheIfNecessary(imgUrl)
    }

    fun loadFromJson(jsonObject: JSONObject?) {
        this.jsonObject = jsonObject
        if (jsonObject != null) {
            // A missing "id" gives 0, which isCorrect() rejects because it needs id > 0.
            this.id = jsonObject.optLong("id")
            this.author = jsonObject.optJSONObject("author")
            this.phrase = jsonObject.optJSONObject("phrase")
            // A missing "imgUrl" gives an empty string rather than null, and both bitmap loaders
            // treat empty as no image.
            this.imgUrl = jsonObject.optString("imgUrl")
        }
    }

    /**
     * Returns quote phrase in desired language ([.desiredLang]) or in english
     * (default) if source quote doesn't supports desired locale
     */
    fun extractPhrase(): String? {
        if (phrase == null) return null

        // If the desired language yields null, English is tried, and null from both is returned as
        // is.
        return MyLib.optString(phrase!!, desiredLang)?:
            MyLib.optString(phrase!!, "en")
    }

    /**
     * Returns quote author in desired language ([.desiredLang]) or in english
     * (default) if source quote doesn't supports desired locale
     */
    fun extractAuthor(): String? {
        if (author == null) return null

        return MyLib.optString(author!!, desiredLang)?:
            MyLib.optString(author!!, "en")
    }

    fun setDesiredLanguage(appLang: String?) {
        this.desiredLang = appLang
    }

    fun saveToPref() {
        jsonObject?.let {
            PrefManager.get().save("quote", it.toString())
        }
    }

    fun isCorrect(): Boolean {
        // check if ID is correct and if phrase exists
        return id > 0 && extractPhrase() != null
    }

    private fun loadBitmapFromCacheIfNecessary(imgUrl: String?) {
        if (imgUrl.isNullOrEmpty()) return

        val fullImageName = CACHE_THUMB_DIR + File.separator + extractImageName(imgUrl)
        if (!File(fullImageName).exists()) return

        // These options are shared by every Quote. RGB_565 uses 2 bytes per pixel instead of 4, so
        // a 1000x500 image takes about 1 MB instead of 2 MB.
        if (optionsCache == null) {
            optionsCache = BitmapFactory.Options()
            optionsCache!!.inPreferredConfig = Bitmap.Config.RGB_565
        }
        bitmap = BitmapFactory.decodeFile(fullImageName, optionsCache)
    }

    fun loadBitmapFromServerIfNecessary(listener: LoadImageListener) {
        // With nothing to download, onReady runs at once on the caller's thread.
        if ((bitmap != null) ||
            imgUrl.isNullOrEmpty()) {
            listener.onReady()
            return
        }

        val imgUrlLoc = imgUrl!!
        // onReady then runs on an IO thread, not the main thread. On IOException it is never
        // called.
        CoroutineScope(Dispatchers.IO).launch {
            bitmap = try {
                GeneralApi.getBitmapByUrlSync(imgUrlLoc)
            } catch (e: IOException) {
                Timber.e(e)
                return@launch
            }
            saveImageInCache(bitmap, imgUrlLoc)
            Timber.i("Quote bitmap is downloaded and cached")
            listener.onReady()
        }
    }

    private fun saveImageInCache(bm: Bitmap?, imgUrl: String) {
        try {
            val mediaStorageDir = File(CACHE_THUMB_DIR)

            if (!mediaStorageDir.exists()) mediaStorageDir.mkdirs()

            // The cache file is named after the URL's last path segment, the same name the cache
            // loader looks for. With no segment, nothing is written.
            val fileName: String = extractImageName(imgUrl) ?: return

            val myOutFile = File(mediaStorageDir, fileName)
            val out = FileOutputStream(myOutFile)
            // JPEG keeps no alpha channel.
            bm?.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.close()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    private fun extractImageName(imgUrl: String): String? {
        return Uri.parse(imgUrl).lastPathSegment
    }

    interface LoadImageListener {
        fun onReady()
    }

    companion object {
        /** Image cache. All images are loaded in this folder and next show on the screen directly from this location  */
        val CACHE_THUMB_DIR: String = GymupApp.get().cacheDir.toString() + File.separator +
                "Images" + File.separator + "Quotes"

        private var optionsCache: BitmapFactory.Options? = null
    }
}
