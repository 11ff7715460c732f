/*
 * Exposes the quote repository's current quote, or null, as a StateFlow.
 */
package com.torlaria.gymup.motivation.domain

import kotlinx.coroutines.flow.StateFlow

class ListenQuoteUseCase(private val quoteRepo: QuoteRepo) {

    fun execute(): StateFlow<Quote?> {
        return quoteRepo.quoteFlow
    }
}
