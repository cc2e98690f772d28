package com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception;

/**
 * Thrown when the end record of a zip could not be parsed.
 */
public class ParseZipEndException extends __ErrorCodeException__ {
    public ParseZipEndException(String msg, long code) {
        super(msg, code);
    }

    @Override
    public long getMySig() {
        return 13;
    }
}
