package com.baidu.bjf.transaction.exception;

/**
 * Unchecked: the transaction id is unknown, e.g. already timed out.
 */
public class InvalidTransactionException extends RuntimeException {

    private static final long serialVersionUID = 2795637484563431906L;

    public InvalidTransactionException(String message) {
        super(message);
    }
}
