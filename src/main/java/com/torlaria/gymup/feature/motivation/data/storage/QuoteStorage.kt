package com.torlaria.gymup.feature.motivation.data.storage

import android.graphics.Bitmap
import com.torlaria.gymup.feature.motivation.data.storage.entity.QuoteSt
import okhttp3.ResponseBody

/**
 * Keeps one current quote and images keyed by URL. QuoteRepoImpl reads an image with getImage only
 * after saveImage returned true.
 */
interface QuoteStorage {

    /* Returns the saved quoteSt, or null */
    fun load(): QuoteSt?

    /* Saves quote data */
    fun save(quoteSt: QuoteSt?)

    /* Returns the stored image for imgUrl, or null */
    fun getImage(imgUrl: String): Bitmap?

    /*
       Saves image for imgUrl. Returns true if success.
       params:
        imgUrl - url the image belongs to
        responseBody - data to be saved
    */
    fun saveImage(imgUrl: String?, responseBody: ResponseBody): Boolean
}
