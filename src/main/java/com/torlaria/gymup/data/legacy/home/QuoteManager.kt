/*
 * Keeps the single current quote, which is restored from preferences when the object is first
 * used. A newer quote replaces it only after that quote's image is ready. prepareQuote registers
 * the listener that useQuote later notifies once a replacement is saved.
 */
package com.torlaria.gymup.data.legacy.home

import org.json.JSONObject

object QuoteManager {
    private var mListener: QuoteListener? = null
    private var mCurrentQuote = Quote()

    init {
        mCurrentQuote.loadFromPref()
    }

    /**
     * Prepare quote to show. Quote bitmap will be downloaded and cached if necessary.
     */
    fun prepareQuote(listener: QuoteListener) {
        mListener = listener
        mCurrentQuote.loadBitmapFromServerIfNecessary(object : Quote.LoadImageListener {
            override fun onReady() {
                listener.onReady(mCurrentQuote)
            }
        })
    }

    fun useQuote(jsonObjQuote: JSONObject) {
        val q = Quote()
        q.loadFromJson(jsonObjQuote)
        if (!q.isCorrect()) return
        // A matching id means this quote is already current, so nothing is downloaded or saved.
        if (mCurrentQuote.id == q.id) return
        q.loadBitmapFromServerIfNecessary(object : Quote.LoadImageListener {
            override fun onReady() {
                mCurrentQuote = q
                mCurrentQuote.saveToPref()
                if (mListener != null) mListener!!.onReady(mCurrentQuote)
            }
        })
    }

    /* quote is ready to show */
    interface QuoteListener {
        fun onReady(quote: Quote?)
    }
}
