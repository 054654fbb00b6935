/*
 * Stand-in for the wire format interface of an outside framework library (package
 * com.jl.framework.common.wireformat), which is not published. Written from its callers:
 * it turns objects into byte sequences and back.
 */
package com.jl.framework.common.wireformat;

import java.io.IOException;

/**
 * Turns an object into bytes and back.
 */
public interface WireFormat {

    /**
     * Writes the object into a byte sequence.
     */
    ByteSequence marshal(Object command) throws IOException;

    /**
     * Reads the object back from a byte sequence written by marshal.
     */
    Object unmarshal(ByteSequence packet) throws IOException;
}
