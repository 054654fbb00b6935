/*
 * Holds one service method: its name, the type names of its request and response messages, and one
 * nested options message.
 */
package com.baidu.bjf.remoting.protobuf.descriptor;

import com.baidu.bjf.remoting.protobuf.FieldType;
import com.baidu.bjf.remoting.protobuf.ProtobufField;

/**
 * A method of a service, as descriptor.proto's MethodDescriptorProto.
 */
public class MethodDescriptorProtoPOJO {

    @ProtobufField(order = 1, fieldType = FieldType.STRING)
    public String name;

    /**
     * inputType and outputType are type names held as strings, not nested messages.
     */
    @ProtobufField(order = 2, fieldType = FieldType.STRING)
    public String inputType;

    @ProtobufField(order = 3, fieldType = FieldType.STRING)
    public String outputType;

    @ProtobufField(order = 4, fieldType = FieldType.OBJECT)
    public MethodOptionsPOJO options;
}
