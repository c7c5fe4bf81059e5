package com.litesuits.common.ex;

/**
 * A failed database operation.
 */
public class DbException extends Exception {

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
