package com.telvozo.basic;

/**
 * Error raised by the data layer and the bean factory of the point of sale.
 */
public class BasicException extends Exception {

    /**
     * Wraps the cause, such as an SQLException or a failed reflective call.
     */
    public BasicException(Throwable cause) {
        super(cause);
    }
}
