/*
 * Holds one service: its name, its methods as a list of nested messages, and its options.
 */
package com.baidu.bjf.remoting.protobuf.descriptor;

import com.baidu.bjf.remoting.protobuf.FieldType;
import com.baidu.bjf.remoting.protobuf.ProtobufField;

import java.util.List;

/**
 * A service, as descriptor.proto's ServiceDescriptorProto. Its options are a list here.
 */
public class ServiceDescriptorProtoPOJO {

    @ProtobufField(order = 1, fieldType = FieldType.STRING)
    public String name;

    @ProtobufField(order = 2, fieldType = FieldType.OBJECT)
    public List<MethodDescriptorProtoPOJO> methods;

    /**
     * Declared as a List, so each occurrence of field 3 is appended instead of replacing the last
     * one.
     */
    @ProtobufField(order = 3, fieldType = FieldType.OBJECT)
    public List<ServiceOptionsPOJO> options;
}
