package com.torlaria.gymup.data.legacy.handbooks.program;

/**
 * Thrown when trying to import a paid program.
 */
public class ProgramImportPaidException extends Exception {
}
