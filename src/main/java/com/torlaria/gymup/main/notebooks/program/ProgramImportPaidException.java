/*
 * A checked exception with no message or cause; only its type carries meaning.
 */
package com.torlaria.gymup.main.notebooks.program;

public class ProgramImportPaidException extends Exception {
    public ProgramImportPaidException() {
    }


}
