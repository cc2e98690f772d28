package com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception;

/**
 * Thrown when a download failed before it completed.
 */
public class BeforeCompleteException extends __ErrorCodeException__ {
    public BeforeCompleteException(Throwable cause, long code) {
        super(cause, code);
    }

    @Override
    public long getMySig() {
        return 6;
    }
}
