package com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception;

/**
 * Thrown when a local file could not be read, written or checked.
 */
public class FileException extends __ErrorCodeException__ {
    public FileException(String msg, long code) {
        super(msg, code);
    }

    public FileException(Throwable cause, long code) {
        super(cause, code);
    }

    public FileException(String msg, Throwable cause, long code) {
        super(msg, cause, code);
    }

    @Override
    public long getMySig() {
        return 2;
    }
}
