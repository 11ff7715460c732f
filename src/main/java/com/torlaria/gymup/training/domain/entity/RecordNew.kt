/*
 * Holds a current record plus an optional previous one, which is null when absent.
 */
package com.torlaria.gymup.training.domain.entity

class RecordNew(
    var currentRecord: Record,
    var previousRecord: Record?
)
