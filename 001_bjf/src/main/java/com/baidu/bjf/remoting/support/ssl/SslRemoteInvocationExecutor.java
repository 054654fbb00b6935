/*
 * Authenticates each incoming remote invocation from credentials carried in its attributes, then
 * hands it to SmartRemoteInvocationExecutor for interceptor-wrapped execution. The caller's user
 * name is placed in a thread-local for the whole call, so code in the target method can read it
 * through getCurrentRequestUser. It is cleared when invoke finishes, whether normally or by
 * exception. With no authenticator set, every request is let through after a warning.
 */
package com.baidu.bjf.remoting.support.ssl;

import com.baidu.bjf.remoting.support.SmartRemoteInvocationExecutor;

import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Logger;
import org.springframework.remoting.support.RemoteInvocation;

/**
 * validate RemoteInvocation of the remote binary invocation request
 */
public class SslRemoteInvocationExecutor extends SmartRemoteInvocationExecutor {

    private static final Logger LOGGER = Logger.getLogger(SslRemoteInvocationExecutor.class);
    /**
     * Per-thread, so concurrent requests on different threads each see their own user. It holds a
     * value only while invoke is running on that thread.
     */
    private static final ThreadLocal<String> REQUEST_USER = new ThreadLocal<String>();

    private Authenticator authenticator;

    public static final String getCurrentRequestUser() {
        return REQUEST_USER.get();
    }

    /**
     * use authenticator check the username and password of the
     * RemoteInvocation
     * 
     * use RemoteInvocation.getAttribute as the username and password, which are
     * stored in attributes by SslRemoteInvocationFactory
     * 
     * @param ri
     * @param targetObject
     * @throws IllegalAccessException
     */
    protected void checkInvokerSecurity(RemoteInvocation ri, Object targetObject) throws IllegalAccessException {
        String user = (String) ri.getAttribute("ssl_name");
        // Stored before the password check, so the name is visible even for a request that is then
        // rejected. The finally block in invoke still clears it.
        REQUEST_USER.set(user);
        String password = (String) ri.getAttribute("ssl_pwd");
        LOGGER.info("service access by user=" + user + "[" + ri.getAttribute("remote_host_address")
                + "], invoke method name=" + targetObject.getClass().getName() + "." + ri.getMethodName());
        if (authenticator == null) {
            LOGGER.warn("security disabled. due to not set 'authenticator' property");
        } else if (!authenticator.authenticate(user, password)) {
            // Thrown before super.invoke, so a rejected request never reaches the interceptor
            // hooks or the target.
            throw new IllegalAccessException("illegal username or password");
        }
    }

    @Override
    public Object invoke(RemoteInvocation ri, Object targetObject) throws NoSuchMethodException, IllegalAccessException,
            InvocationTargetException {
        try {
            checkInvokerSecurity(ri, targetObject);
            return doInvokeAfterAuthentication(ri, targetObject);
        } finally {
            // Cleared on every exit path so that a later request handled by the same thread cannot
            // read the previous caller's name.
            REQUEST_USER.remove();
        }
    }

    protected Object doInvokeAfterAuthentication(RemoteInvocation ri, Object targetObject) throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        Object result = super.invoke(ri, targetObject);
        return result;
    }

    public void setAuthenticator(Authenticator authenticator) {
        this.authenticator = authenticator;
    }

}
