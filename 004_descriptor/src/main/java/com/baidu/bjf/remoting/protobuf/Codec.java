package com.baidu.bjf.remoting.protobuf;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;

import java.io.IOException;

/**
 * Encodes objects of one class to the protobuf wire format and decodes them from it.
 * 
 * @param <T> the class of the encoded objects
 */
public interface Codec<T> {

    /**
     * Encodes an object to an array of exactly {@link #size(Object)} bytes.
     * 
     * @param message the object
     * @return its protobuf bytes
     * @throws IOException if writing fails
     */
    byte[] encode(T message) throws IOException;

    /**
     * Decodes an object from a whole array.
     * 
     * @param bytes protobuf bytes of one message
     * @return the decoded object
     * @throws IOException if the bytes are not a valid message
     */
    T decode(byte[] bytes) throws IOException;

    /**
     * Counts the bytes that {@link #writeTo(Object, CodedOutputStream)} writes for an object.
     * 
     * @param message the object
     * @return the encoded size in bytes
     * @throws IOException if a nested codec fails
     */
    int size(T message) throws IOException;

    /**
     * Writes the fields of an object to a stream, without a tag or length of its own.
     * 
     * @param message the object
     * @param output the stream
     * @throws IOException if writing fails
     */
    void writeTo(T message, CodedOutputStream output) throws IOException;

    /**
     * Reads an object from a stream until its end or until the limit the caller pushed.
     * 
     * @param input the stream
     * @return the decoded object
     * @throws IOException if the bytes are not a valid message
     */
    T readFrom(CodedInputStream input) throws IOException;

    /**
     * Gives the protobuf descriptor of the encoded class.
     * 
     * @return the message descriptor
     * @throws IOException if the descriptor cannot be built
     */
    Descriptors.Descriptor getDescriptor() throws IOException;
}
