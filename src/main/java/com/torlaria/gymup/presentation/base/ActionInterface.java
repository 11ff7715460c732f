/*
 * Listener that callers implement, with one method for each outcome.
 */
package com.torlaria.gymup.presentation.base;

/**
 * Completion callback of a background operation: OnSuccess when done, else OnError with a message.
 */
public interface ActionInterface {
    void OnSuccess();
    void OnError(String msg);
}
