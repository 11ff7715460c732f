/*
 * Publishes one quote in a StateFlow, built from a stored QuoteSt plus its cached image. The
 * constructor and useActualQuote both feed checkBitmapAndUpdateFlow. That method publishes at once
 * with any stored bitmap. If an image URL has no stored image yet, it downloads, saves and rereads
 * the image on the IO dispatcher, then publishes a copy carrying the bitmap.
 */
package com.torlaria.gymup.feature.motivation.data.repository

import android.graphics.Bitmap
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.network.data.DownloadImageApi
import com.torlaria.gymup.feature.motivation.data.storage.QuoteStorage
import com.torlaria.gymup.feature.motivation.data.storage.entity.QuoteSt
import com.torlaria.gymup.feature.motivation.data.storage.entity.getTextForLang
import com.torlaria.gymup.feature.motivation.domain.Quote
import com.torlaria.gymup.feature.motivation.domain.QuoteRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class QuoteRepoImpl(
    private val downloadImageApi: DownloadImageApi,
    private val localeManager: LocaleManager,
    private val quoteStorage: QuoteStorage
) : QuoteRepo {

    /**
     * Starts null and stays null until a non-null QuoteSt is loaded from storage or passed in.
     */
    private val _quoteFlow = MutableStateFlow<Quote?>(null)
    override val quoteFlow: StateFlow<Quote?> = _quoteFlow.asStateFlow()

    init {
        // flow is updated when the quote is loaded or when its bitmap is downloaded
        loadQuoteFromPrefAndCheckImage()
    }

    private fun loadQuoteFromPrefAndCheckImage() {
        val quoteSt = quoteStorage.load()
        if (quoteSt != null) {
            checkBitmapAndUpdateFlow(quoteSt)
        }
    }

    override fun useActualQuote(quoteSt: QuoteSt?) {
        // An id equal to the one already published is skipped, so storage is not rewritten and the
        // image is not fetched again; with nothing published yet the ids never match.
        if (quoteSt != null && quoteSt.id == quoteFlow.value?.id) {
            return
        }
        // A null quoteSt is still handed to save, but only a non-null one is republished.
        quoteStorage.save(quoteSt)
        if (quoteSt != null) {
            checkBitmapAndUpdateFlow(quoteSt)
        }
    }

    private fun checkBitmapAndUpdateFlow(quoteSt: QuoteSt) {
        val imgUrl = quoteSt.imgUrl
        val bitmap = if (imgUrl != null) quoteStorage.getImage(imgUrl) else null
        val quote = createQuote(quoteSt, bitmap)
        _quoteFlow.value = quote

        // image isn't stored yet: download and save it, then publish the quote again with the bitmap
        if (bitmap == null && imgUrl != null) {
            CoroutineScope(Dispatchers.IO).launch {
                // Any exception from the download, or a null result, ends the coroutine and leaves
                // the text-only quote published.
                val response = runCatching {
                    downloadImageApi.downloadImage(imgUrl)
                }.getOrNull() ?: return@launch

                val isSuccess = quoteStorage.saveImage(
                    imgUrl = quoteSt.imgUrl,
                    responseBody = response
                )
                if (isSuccess) {
                    val downloadedBitmap = quoteStorage.getImage(imgUrl)
                    // Copies the quote built before the download, so its text keeps the language
                    // that was applied at that time.
                    _quoteFlow.value = quote.copy(bitmap = downloadedBitmap)
                }
            }
        }
    }

    private fun createQuote(quoteSt: QuoteSt, bitmap: Bitmap?): Quote = Quote(
        id = quoteSt.id,
        phrase = quoteSt.phrase.getTextForLang(localeManager.langApplied),
        author = quoteSt.author?.getTextForLang(localeManager.langApplied),
        imgUrl = quoteSt.imgUrl,
        bitmap = bitmap
    )
}
