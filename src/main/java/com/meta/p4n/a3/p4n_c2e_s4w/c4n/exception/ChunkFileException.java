package com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception;

/**
 * Thrown when a chunk file could not be merged into the target.
 */
public class ChunkFileException extends __ErrorCodeException__ {
    public ChunkFileException(String msg, long code) {
        super(msg, code);
    }

    @Override
    public long getMySig() {
        return 7;
    }
}
