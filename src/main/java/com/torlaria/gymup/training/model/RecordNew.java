/*
 * Holds a current record together with the previous record it is compared against.
 */
package com.torlaria.gymup.training.model;

public class RecordNew {

    public Record currentRecord; // current record
    public Record previousRecord; // previous record

    public RecordNew(Record currentRecord, Record previousRecord) {
        this.currentRecord = currentRecord;
        this.previousRecord = previousRecord;
    }
}
