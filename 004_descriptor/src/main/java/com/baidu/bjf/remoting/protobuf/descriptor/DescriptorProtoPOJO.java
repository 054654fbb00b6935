/*
 * Holds one message type for the protobuf codecs: each public field carries its field number and
 * protobuf type, and each List field is repeated, with the annotation describing its elements.
 */
package com.baidu.bjf.remoting.protobuf.descriptor;

import com.baidu.bjf.remoting.protobuf.FieldType;
import com.baidu.bjf.remoting.protobuf.ProtobufField;

import java.util.List;

/**
 * A message type, as descriptor.proto's DescriptorProto.
 */
public class DescriptorProtoPOJO {

    @ProtobufField(order = 1, fieldType = FieldType.STRING)
    public String name;

    @ProtobufField(order = 2, fieldType = FieldType.OBJECT)
    public List<FieldDescriptorProtoPOJO> field;

    /**
     * Refers back to this class, so nested message types are read with this class's own codec.
     */
    @ProtobufField(order = 3, fieldType = FieldType.OBJECT)
    public List<DescriptorProtoPOJO> nestedType;

    @ProtobufField(order = 4, fieldType = FieldType.OBJECT)
    public List<EnumDescriptorProtoPOJO> enumType;

    @ProtobufField(order = 5, fieldType = FieldType.OBJECT)
    public List<ExtensionRangePOJO> extensionRange;

    @ProtobufField(order = 6, fieldType = FieldType.OBJECT)
    public List<FieldDescriptorProtoPOJO> extension;

    @ProtobufField(order = 7, fieldType = FieldType.OBJECT)
    public MessageOptionsPOJO options;

    @ProtobufField(order = 8, fieldType = FieldType.OBJECT)
    public List<OneofDescriptorProtoPOJO> oneofDecl;
}
