/*
 * Error-code exception for an interrupted download; getMySig gives 11 for this type alongside the
 * code passed in.
 */
package com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception;

/**
 * Thrown when the download was interrupted.
 */
public class InterruptException extends __ErrorCodeException__ {
    public InterruptException(String msg, long code) {
        super(msg, code);
    }

    public InterruptException(long code) {
        super(code);
    }

    @Override
    public long getMySig() {
        return 11;
    }
}
