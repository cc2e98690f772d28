package com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception;

/**
 * Thrown when bytes could not be read or written at the expected place.
 */
public class BytesException extends __ErrorCodeException__ {
    public BytesException(String msg, long code) {
        super(msg, code);
    }

    @Override
    public long getMySig() {
        return 5;
    }
}
