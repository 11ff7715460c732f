/*
 * Pairs the current record with the previous one, which may be absent.
 */
package com.torlaria.gymup.feature.training.domain.entity

class RecordNew(
    var currentRecord: Record,
    var previousRecord: Record?
)
