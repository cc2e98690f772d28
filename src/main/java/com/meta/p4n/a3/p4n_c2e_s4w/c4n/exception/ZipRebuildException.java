package com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception;

/**
 * Thrown when a zip entry could not be rebuilt.
 */
public class ZipRebuildException extends __ErrorCodeException__ {
    public ZipRebuildException(String msg, long code) {
        super(msg, code);
    }

    @Override
    public long getMySig() {
        return 16;
    }
}
