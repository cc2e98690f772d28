package com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception;

/**
 * Thrown when the reported file size is not usable.
 */
public class FileSizeException extends __ErrorCodeException__ {
    public FileSizeException(String msg, long code) {
        super(msg, code);
    }

    @Override
    public long getMySig() {
        return 9;
    }
}
