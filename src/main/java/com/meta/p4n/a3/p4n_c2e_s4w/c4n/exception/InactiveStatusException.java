package com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception;

/**
 * Thrown when the task is not active.
 */
public class InactiveStatusException extends __ErrorCodeException__ {
    public InactiveStatusException(String msg, long code) {
        super(msg, code);
    }

    @Override
    public long getMySig() {
        return 10;
    }
}
