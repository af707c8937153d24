package com.billing.points.store;

/**
 * Outcome of an operation; SuccessResult always reports code 0.
 */
public interface Result<T> {
    boolean isSuccess();

    /**
     * Get the result code.
     * @return result code
     */
    int getCode();
}
