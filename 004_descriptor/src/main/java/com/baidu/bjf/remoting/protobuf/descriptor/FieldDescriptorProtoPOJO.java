/*
 * Holds one field or extension of a message type; label and type are enums read by their protobuf
 * number, and options is a single nested message.
 */
package com.baidu.bjf.remoting.protobuf.descriptor;

import com.baidu.bjf.remoting.protobuf.FieldType;
import com.baidu.bjf.remoting.protobuf.ProtobufField;

/**
 * A field or an extension, as descriptor.proto's FieldDescriptorProto without its oneof index.
 */
public class FieldDescriptorProtoPOJO {

    @ProtobufField(order = 1, fieldType = FieldType.STRING)
    public String name;

    @ProtobufField(order = 2, fieldType = FieldType.STRING)
    public String extendee;

    @ProtobufField(order = 3, fieldType = FieldType.INT32)
    public Integer number;

    @ProtobufField(order = 4, fieldType = FieldType.ENUM)
    public Label label;

    /**
     * Type here is this package's Type enum, not protobuf's, because the file imports no other
     * Type.
     */
    @ProtobufField(order = 5, fieldType = FieldType.ENUM)
    public Type type;

    @ProtobufField(order = 6, fieldType = FieldType.STRING)
    public String typeName;

    @ProtobufField(order = 7, fieldType = FieldType.STRING)
    public String defaultValue;

    @ProtobufField(order = 8, fieldType = FieldType.OBJECT)
    public FieldOptionsPOJO options;
}
