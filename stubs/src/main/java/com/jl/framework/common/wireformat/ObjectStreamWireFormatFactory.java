/*
 * Stand-in for the object stream wire format factory of an outside framework library (package
 * com.jl.framework.common.wireformat), which is not published. Written from its callers: it
 * creates a wire format that uses Java object serialization.
 */
package com.jl.framework.common.wireformat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Creates wire formats that write objects with Java object streams.
 */
public class ObjectStreamWireFormatFactory {

    public WireFormat createWireFormat() {
        return new WireFormat() {

            public ByteSequence marshal(Object command) throws IOException {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bytes);
                out.writeObject(command);
                out.close();
                return new ByteSequence(bytes.toByteArray());
            }

            public Object unmarshal(ByteSequence packet) throws IOException {
                ObjectInputStream in = new ObjectInputStream(
                        new ByteArrayInputStream(packet.getData()));
                try {
                    return in.readObject();
                } catch (ClassNotFoundException e) {
                    throw new IOException(e.getMessage(), e);
                } finally {
                    in.close();
                }
            }
        };
    }
}
