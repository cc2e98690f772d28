package com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception;

/**
 * Thrown when free space is less than the download needs.
 */
public class StorageNotEnoughException extends __ErrorCodeException__ {
    public StorageNotEnoughException(String msg, long code) {
        super(msg, code);
    }

    @Override
    public long getMySig() {
        return 1;
    }
}
