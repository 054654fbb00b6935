/*
 * Implements GenericInterface by rejecting every call. invoke ignores the RemoteInvocation and
 * always throws UnsupportedOperationException, so callers get a runtime exception instead of a
 * result.
 */
package com.baidu.bjf.remoting.support.service;

import org.springframework.remoting.support.RemoteInvocation;

/**
 * GenericInterface 的实现
 */
public class GenericInterfaceImpl implements GenericInterface {

    /*
     * (non-Javadoc)
     *
     * @see
     * com.baidu.bjf.remoting.support.service.GenericInterface#invoke(org.springframework
     * .remoting.support.RemoteInvocation)
     */
    @Override
    public Object invoke(RemoteInvocation ri) {
        throw new UnsupportedOperationException();
    }

}
