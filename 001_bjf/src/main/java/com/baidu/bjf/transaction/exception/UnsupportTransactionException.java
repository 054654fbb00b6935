/*
 * Unchecked exception whose four constructors pass the message and cause straight to
 * RuntimeException, so callers need not declare it.
 */
package com.baidu.bjf.transaction.exception;

public class UnsupportTransactionException extends RuntimeException {

    private static final long serialVersionUID = -5861559326681088738L;

    public UnsupportTransactionException() {
        super();
    }

    public UnsupportTransactionException(String message) {
        super(message);
    }

    public UnsupportTransactionException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnsupportTransactionException(Throwable cause) {
        super(cause);
    }
}
