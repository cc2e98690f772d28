package com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception;

/**
 * Thrown when the download should be retried.
 */
public class RetryException extends __ErrorCodeException__ {
    public RetryException(String msg, long code) {
        super(msg, code);
    }

    @Override
    public long getMySig() {
        return 14;
    }
}
