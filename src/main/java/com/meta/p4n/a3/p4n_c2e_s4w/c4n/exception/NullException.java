package com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception;

/**
 * Thrown when a required value is missing.
 */
public class NullException extends __ErrorCodeException__ {
    public NullException(String msg, long code) {
        super(msg, code);
    }

    @Override
    public long getMySig() {
        return 4;
    }
}
