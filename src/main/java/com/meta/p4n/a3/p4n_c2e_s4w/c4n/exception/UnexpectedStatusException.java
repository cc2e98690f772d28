package com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception;

/**
 * Thrown when the task is in a status that was not expected.
 */
public class UnexpectedStatusException extends __ErrorCodeException__ {
    public UnexpectedStatusException(String msg, long code) {
        super(msg, code);
    }

    @Override
    public long getMySig() {
        return 15;
    }
}
