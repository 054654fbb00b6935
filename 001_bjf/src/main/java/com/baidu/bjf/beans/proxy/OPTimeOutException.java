/*
 * Checked exception raised when a proxied call does not finish within its allowed time; every
 * constructor passes its arguments straight to Exception.
 */
package com.baidu.bjf.beans.proxy;

/**
 * thrown for operation timeout
 * 
 *
 */
public class OPTimeOutException extends Exception {
	
	private static final long serialVersionUID = 8092420517059532035L;

	public OPTimeOutException() {
        super();
    }

    public OPTimeOutException(String message, Throwable cause) {
        super(message, cause);
    }

    public OPTimeOutException(String message) {
        super(message);
    }

    public OPTimeOutException(Throwable cause) {
        super(cause);
    }
}
