/*
 * Holds a .proto file's options: package and class naming strings, an optimize mode enum, code
 * generation flags and uninterpreted options.
 */
package com.baidu.bjf.remoting.protobuf.descriptor;

import com.baidu.bjf.remoting.protobuf.FieldType;
import com.baidu.bjf.remoting.protobuf.ProtobufField;
import com.google.protobuf.DescriptorProtos;

import java.util.List;

/**
 * Options of a .proto file, as descriptor.proto's FileOptions.
 */
public class FileOptionsPOJO {

    @ProtobufField(order = 1, fieldType = FieldType.STRING)
    public String javaPackage;

    /**
     * Numbers jump from 1 to 8, so an input tag for fields 2 to 7 matches no field here.
     */
    @ProtobufField(order = 8, fieldType = FieldType.STRING)
    public String javaOuterClassname;

    /**
     * Uses protobuf-java's own OptimizeMode enum for field 9.
     */
    @ProtobufField(order = 9, fieldType = FieldType.ENUM)
    public DescriptorProtos.FileOptions.OptimizeMode optimizeFor;

    @ProtobufField(order = 10, fieldType = FieldType.BOOL)
    public Boolean javaMultipleFiles;

    @ProtobufField(order = 11, fieldType = FieldType.STRING)
    public String goPackage;

    /**
     * From field 16 on, a tag needs two varint bytes: (16 << 3) | 0 = 128, one more than a single
     * byte holds.
     */
    @ProtobufField(order = 16, fieldType = FieldType.BOOL)
    public Boolean ccGenericServices;

    @ProtobufField(order = 17, fieldType = FieldType.BOOL)
    public Boolean javaGenericServices;

    @ProtobufField(order = 18, fieldType = FieldType.BOOL)
    public Boolean pyGenericServices;

    @ProtobufField(order = 20, fieldType = FieldType.BOOL)
    public Boolean javaGenerateEqualsAndHash;

    @ProtobufField(order = 23, fieldType = FieldType.BOOL)
    public Boolean deprecated;

    @ProtobufField(order = 27, fieldType = FieldType.BOOL)
    public Boolean javaStringCheckUtf8;

    /**
     * Field 999 with wire type 2 gives tag 7994, which also takes two bytes.
     */
    @ProtobufField(order = 999, fieldType = FieldType.OBJECT)
    public List<UninterpretedOptionPOJO> uninterpretedOption;
}
