/*
 * Exception base that packs a 64-bit code. Bits 48-63 count how deep the wrapping goes, bits 32
 * and up carry the caller's code, bits 16-31 hold the subclass's getMySig, and the low bits take
 * the line number of the top stack frame. Each constructor computes the code exactly once.
 */
package com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception;

public abstract class __ErrorCodeException__ extends Exception {
    private long errorCode = 0L;

    public __ErrorCodeException__(String msg, long code) {
        super(msg);
        setCode(code);
    }

    public __ErrorCodeException__(long code){
        setCode(code);
    }

    public __ErrorCodeException__(String message, Throwable cause, long code) {
        super(message, cause);
        setCode(code);
    }

    /**
     * Wrapping another such exception starts from its depth plus one: a cause at depth 0 gives 1L
     * << 48 before the new code is ORed in.
     */
    public __ErrorCodeException__(Throwable cause, long code) {
        super(cause);
        // the top 16 bits count how deeply error codes are wrapped
        if (cause instanceof __ErrorCodeException__) {
            long tmp = ((__ErrorCodeException__) cause).errorCode;
            tmp = tmp >>> 48;
            tmp += 1;
            tmp = tmp << 48;
            errorCode = tmp;
        }
        setCode(code);
    }

    private void setCode(long code) {
        errorCode |= code << 32;

        errorCode |= getStackTrace()[0].getLineNumber();

        //清固定位
        errorCode = errorCode & (~(0xFFFFL << 16));
        //置固定位
        errorCode = errorCode | (getMySig() << 16);
    }

    public long getCode() {
        return errorCode;
    }

    public abstract long getMySig();
}
