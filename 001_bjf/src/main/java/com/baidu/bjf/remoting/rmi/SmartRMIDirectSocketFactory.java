/*
 * Client socket factory for RMI that connects directly to the given host and port and applies a
 * read timeout, in milliseconds, to every socket it creates.
 */
package com.baidu.bjf.remoting.rmi;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;

import org.apache.log4j.Logger;

public class SmartRMIDirectSocketFactory implements RMIClientSocketFactory {
    private static final Logger LOGGER = Logger
            .getLogger(SmartRMIDirectSocketFactory.class); 
    
    private int timeout;
	public SmartRMIDirectSocketFactory(int timeout) {
        this.timeout = timeout;
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
	    new InetSocketAddress(host, port);
        Socket socket = new Socket(host, port);
        // A negative timeout is clamped to 0, which Socket treats as no timeout, and the clamped
        // value is kept for later sockets.
        if (timeout < 0) {
            timeout = 0;
        }

        socket.setSoTimeout(timeout);
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("set RMI direct client socket read time out :" + timeout);
        }
        return socket;
	}

    public int getTimeout() {
        return timeout;
    }
}
