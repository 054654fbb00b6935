/*
 * Client-side factory that builds the default RemoteInvocation and attaches attributes the server
 * side reads. These are the declaring interface name, this host's IP address and, when configured,
 * the user name and password.
 */
package com.baidu.bjf.remoting.support.ssl;

import com.baidu.bjf.util.NetworkInterfaceUtils;

import org.aopalliance.intercept.MethodInvocation;
import org.springframework.remoting.support.DefaultRemoteInvocationFactory;
import org.springframework.remoting.support.RemoteInvocation;

public class SslRemoteInvocationFactory extends DefaultRemoteInvocationFactory {

    private String userName;
    private String password;

    @Override
    public RemoteInvocation createRemoteInvocation(MethodInvocation methodInvocation) {
        RemoteInvocation ri = super.createRemoteInvocation(methodInvocation);
        String clazzName = methodInvocation.getMethod().getDeclaringClass().getName();
        ri.addAttribute("proxy_interface_name", clazzName);
        // This is the address SslRemoteInvocationExecutor logs as the caller's host.
        ri.addAttribute("remote_host_address", NetworkInterfaceUtils.getLocalIpAddress());
        // Unset credentials are left out, so the server-side executor reads null for them and
        // passes null to its authenticator.
        if (userName != null) {
            ri.addAttribute("ssl_name", userName);
        }
        if (password != null) {
            ri.addAttribute("ssl_pwd", password);
        }
        return ri;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

}
