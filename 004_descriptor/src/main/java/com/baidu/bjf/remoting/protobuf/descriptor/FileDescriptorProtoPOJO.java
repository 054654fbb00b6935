/*
 * Holds a whole .proto file: names, dependencies, top-level types, services, extensions, options
 * and source info, with every collection held as a List of nested messages, strings or numbers.
 */
package com.baidu.bjf.remoting.protobuf.descriptor;

import com.baidu.bjf.remoting.protobuf.FieldType;
import com.baidu.bjf.remoting.protobuf.ProtobufField;

import java.util.List;

/**
 * A .proto file, as descriptor.proto's FileDescriptorProto.
 */
public class FileDescriptorProtoPOJO {

    @ProtobufField(order = 1, fieldType = FieldType.STRING)
    public String name;

    /**
     * packageName carries field 2, the package declaration.
     */
    @ProtobufField(order = 2, fieldType = FieldType.STRING)
    public String packageName;

    /**
     * Each dependency name goes in its own STRING tag with field number 3.
     */
    @ProtobufField(order = 3, fieldType = FieldType.STRING)
    public List<String> dependency;

    @ProtobufField(order = 4, fieldType = FieldType.OBJECT)
    public List<DescriptorProtoPOJO> messageType;

    @ProtobufField(order = 5, fieldType = FieldType.OBJECT)
    public List<EnumDescriptorProtoPOJO> enumType;

    @ProtobufField(order = 6, fieldType = FieldType.OBJECT)
    public List<ServiceDescriptorProtoPOJO> service;

    @ProtobufField(order = 7, fieldType = FieldType.OBJECT)
    public List<FieldDescriptorProtoPOJO> extension;

    @ProtobufField(order = 8, fieldType = FieldType.OBJECT)
    public FileOptionsPOJO options;

    @ProtobufField(order = 9, fieldType = FieldType.OBJECT)
    public SourceCodeInfoPOJO sourceCodeInfo;

    /**
     * Not marked packed, so each index is written under its own tag; FieldMetadataCodec still
     * reads a packed run of them into the same list.
     */
    @ProtobufField(order = 10, fieldType = FieldType.INT32)
    public List<Integer> publicDependency;

    @ProtobufField(order = 11, fieldType = FieldType.INT32)
    public List<Integer> weakDependency;
}
