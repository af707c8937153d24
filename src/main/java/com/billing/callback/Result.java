package com.billing.callback;

/**
 * The reason a consume failed, handed to Consumer.Listener.onFailure.
 */
public interface Result {
}
