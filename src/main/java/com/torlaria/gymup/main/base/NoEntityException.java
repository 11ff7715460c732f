/*
 * Checked exception whose message is always the fixed text returned by getMessage.
 */
package com.torlaria.gymup.main.base;

public class NoEntityException extends Exception {

    @Override
    public String getMessage() {
        return "No entity in db found";
    }
}
