/*
 * Error-code exception for a failed network request, built from a message or a cause plus a code;
 * its signature is 12.
 */
package com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception;

/**
 * Thrown when a network request failed.
 */
public class NetException extends __ErrorCodeException__ {
    public NetException(String msg, long code) {
        super(msg, code);
    }

    public NetException(Throwable cause, long code) {
        super(cause, code);
    }

    @Override
    public long getMySig() {
        return 12;
    }
}
