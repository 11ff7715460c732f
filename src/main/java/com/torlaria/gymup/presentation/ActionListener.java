/*
 * Callback for an operation's outcome: onSuccess when it completes, onError with a message when it
 * fails.
 */
package com.torlaria.gymup.presentation;

public interface ActionListener {
    void onSuccess();
    void onError(String errorMsg);
}
