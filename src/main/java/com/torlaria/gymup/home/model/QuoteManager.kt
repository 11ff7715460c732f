package com.torlaria.gymup.home.model

import org.json.JSONObject

/** Class for manipulating with current quote
 *
 * This singleton object uses for providing easy-to-use interface with quote.<br></br>
 * Uses singleton class, because it provides access to current quote object (contains json of quote)
 */
object QuoteManager {
    var listener: QuoteListener? = null
    /** contains current quote at the moment of showing  */
        var currentQuote: Quote = Quote().also { it.loadFromPref() }

    /**
     * Downloads the current quote's image if necessary and passes the quote to the listener
     */
    fun prepareQuote(listener: QuoteListener) {
        // Kept so that useQuote can later hand a newer quote to the same listener.
        this.listener = listener
        currentQuote.loadBitmapFromServerIfNecessary(object : Quote.LoadImageListener {
            override fun onReady() {
                listener.onReady(currentQuote)
            }
        })
    }

    /** If desired quote can be used then makes next actions:
     * - loads image if necessary
     * - writes Json into currentQuote
     * - saves json into Preferences
     * - shows quote on the screen
     *
     * @param jsonObjQuote quote
     */
    fun useQuote(jsonObjQuote: JSONObject) {
        val quote = Quote()
        quote.loadFromJson(jsonObjQuote)
        if (!quote.isCorrect()) return
        // The same id as the shown quote is ignored, so it is not downloaded or saved again.
        if (currentQuote.id == quote.id) return

        // The quote is swapped and saved only once its image is ready. If the download fails, the
        // old quote stays.
        quote.loadBitmapFromServerIfNecessary(object : Quote.LoadImageListener {
            override fun onReady() {
                currentQuote = quote
                currentQuote.saveToPref()
                listener?.onReady(currentQuote)
            }
        })
    }

    interface QuoteListener {
        fun onReady(quote: Quote)
    }
}
