package com.veldenix.shared.sam;

/**
 * Receives single result that has some type.
 */
@FunctionalInterface
public interface CallbackResult<TYPE> {
    /**
     * Receives the single result of an operation.
     */
    void onResult(TYPE result);
}
