/*
 * Pairs a current record with a previous one, kept exactly as passed in.
 */
package com.torlaria.gymup.data.legacy.notebooks.training;

public class RecordNew {
    public Record currentRecord;
    public Record previousRecord;

    public RecordNew(Record currentRecord, Record previousRecord) {
        this.currentRecord = currentRecord;
        this.previousRecord = previousRecord;
    }
}
