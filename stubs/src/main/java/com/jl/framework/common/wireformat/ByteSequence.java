/*
 * Stand-in for the byte sequence of an outside framework library (package
 * com.jl.framework.common.wireformat), which is not published. Written from its callers: it
 * wraps the bytes of one marshalled object.
 */
package com.jl.framework.common.wireformat;

/**
 * The bytes of one marshalled object.
 */
public class ByteSequence {

    private final byte[] data;

    public ByteSequence(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
