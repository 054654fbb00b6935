/*
 * Converts objects to and from byte arrays through a WireFormat created by
 * ObjectStreamWireFormatFactory. marshal returns the data of the ByteSequence the wire format
 * produces. unMarshal wraps an array in a ByteSequence and hands it to a wire format of the same
 * kind.
 */
package com.baidu.bjf.remoting.utils;

import com.jl.framework.common.wireformat.ByteSequence;
import com.jl.framework.common.wireformat.ObjectStreamWireFormatFactory;
import com.jl.framework.common.wireformat.WireFormat;

import java.io.IOException;

/**
 * 序列化工具类
 * 
 */
public final class WireFormatUtils {

    private WireFormatUtils() {
    }

    public static byte[] marshal(Object o) throws IOException {
        WireFormat wf = null;

        // A new factory and wire format are created on each call, so no wire format instance is
        // shared between calls or threads.
        wf = new ObjectStreamWireFormatFactory().createWireFormat();

        ByteSequence bs = wf.marshal(o);

        return bs.getData();
    }

    public static Object unMarshal(byte[] data) throws IOException {

        WireFormat wf = null;

        wf = new ObjectStreamWireFormatFactory().createWireFormat();
        // The array is wrapped without any length or format check here; decoding is left entirely
        // to the wire format.
        ByteSequence bs = new ByteSequence(data);

        return wf.unmarshal(bs);
    }

}
