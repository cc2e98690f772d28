package com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception;

/**
 * Thrown when a URL, hash or argument is not valid.
 */
public class InvalidException extends __ErrorCodeException__ {
    public InvalidException(String msg, long code) {
        super(msg, code);
    }

    public InvalidException(Throwable cause, long code) {
        super(cause, code);
    }

    @Override
    public long getMySig() {
        return 3;
    }
}
