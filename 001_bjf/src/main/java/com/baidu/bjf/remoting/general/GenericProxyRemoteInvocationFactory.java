/*
 * Client-side factory that builds the RemoteInvocation for each proxied call. To the parent's
 * invocation it adds the service name, a marshalled flag and byte-encoded arguments.
 * GenericProxyRemoteInvocationExecutor reverses this on the server: it reads the flag, decodes the
 * single byte-array argument and restores the parameter types from their attribute.
 * afterPropertiesSet requires the name before the bean is used.
 */
package com.baidu.bjf.remoting.general;

import com.baidu.bjf.remoting.Constant;
import com.baidu.bjf.remoting.support.transaction.XASslRemoteInvocationFactory;
import com.jl.framework.common.wireformat.ByteSequence;
import com.jl.framework.common.wireformat.ObjectStreamWireFormatFactory;
import com.jl.framework.common.wireformat.WireFormat;

import java.io.IOException;

import org.aopalliance.intercept.MethodInvocation;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.util.Assert;

/**
 * sslremoteinvoke对象工厂<br>
 * 提供增强验证过程<br>
 * 采用字节编码传输
 * 
 * @see com.baidu.bjf.remoting.support.transaction.XASslRemoteInvocationFactory
 * @see com.baidu.bjf.remoting.general.GenericProxyRemoteInvocationExecutor
 */
public class GenericProxyRemoteInvocationFactory extends
        XASslRemoteInvocationFactory implements InitializingBean {

    /**
     * rmi服务名称
     */
    private String name;

    protected String getName() {
        return name;
    }

    /**
     * 通用代理服务注册名称
     * 
     * @param name
     */
    public void setName(final String name) {
        this.name = name;
    }

    @Override
    public RemoteInvocation createRemoteInvocation(
            final MethodInvocation methodInvocation) {
        RemoteInvocation ri = super.createRemoteInvocation(methodInvocation);

        ri.addAttribute(Constant.GENERIC_SERVICE_NAME, getName());

        // The string "true" is what the executor's isArgsMarshalled checks for before decoding.
        ri.addAttribute(Constant.ARGUMENTS_MARSHAL,
                Boolean.TRUE.toString());
        WireFormat wf =
                new ObjectStreamWireFormatFactory()
                        .createWireFormat();
        try {
            // 参数编码
            Object[] args = ri.getArguments();
            ByteSequence bytes = wf.marshal(args);
            // All arguments collapse into one byte array; for example, a call with a String and an
            // Integer is sent with a single byte[] argument that holds both.
            Object[] marshalledArgs = new Object[1];
            marshalledArgs[0] = bytes.getData();
            ri.setArguments(marshalledArgs);

            // 参数类型编码
            Class<?>[] clazz = ri.getParameterTypes();
            bytes = wf.marshal(clazz);
            ri.addAttribute(Constant.ARGUMENTS_CLASS_MARSHAL,
                    bytes.getData());
            // The real parameter types are cleared so that only the encoded copy in the attribute
            // travels with the call.
            ri.setParameterTypes(null);
        } catch (IOException e) {
            // Encoding failures surface as an unchecked RuntimeException, since the overridden
            // method declares no checked exceptions.
            throw new RuntimeException(e);
        }

        return ri;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        Assert.hasText(getName(), "Property 'name' not set");
    }
}
