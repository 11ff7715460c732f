/*
 * Returns the repository's quoteFlow as it is, with no mapping or filtering.
 */
package com.torlaria.gymup.feature.motivation.domain

import kotlinx.coroutines.flow.StateFlow

class ListenQuoteUseCase(private val quoteRepo: QuoteRepo) {

    fun execute(): StateFlow<Quote?> {
        return quoteRepo.quoteFlow
    }
}
