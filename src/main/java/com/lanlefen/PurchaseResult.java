/*
 * Outcome of a purchase or sync: a success flag and a message, which PointManagerImpl fills with a
 * status code.
 */
package com.lanlefen;

public interface PurchaseResult {
    boolean isSuccess();

    String getMessage();
}
