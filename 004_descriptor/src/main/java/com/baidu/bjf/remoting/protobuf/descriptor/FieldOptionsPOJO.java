/*
 * Holds a field's options as optional flags, a C++ type enum and uninterpreted options.
 */
package com.baidu.bjf.remoting.protobuf.descriptor;

import com.baidu.bjf.remoting.protobuf.FieldType;
import com.baidu.bjf.remoting.protobuf.ProtobufField;
import com.google.protobuf.DescriptorProtos;

import java.util.List;

/**
 * Options of a field, as descriptor.proto's FieldOptions without experimental_map_key.
 */
public class FieldOptionsPOJO {

    /**
     * Uses protobuf-java's own CType enum, so its constants come from that library and not from a
     * NumberedEnum here.
     */
    @ProtobufField(order = 1, fieldType = FieldType.ENUM)
    public DescriptorProtos.FieldOptions.CType ctype;

    @ProtobufField(order = 2, fieldType = FieldType.BOOL)
    public Boolean packed;

    @ProtobufField(order = 3, fieldType = FieldType.BOOL)
    public Boolean deprecated;

    @ProtobufField(order = 5, fieldType = FieldType.BOOL)
    public Boolean lazy;

    /**
     * The numbers skip 4 and 6 to 9, so FieldMetadataCodec skips tags with those numbers as
     * unknown.
     */
    @ProtobufField(order = 10, fieldType = FieldType.BOOL)
    public Boolean weak;

    @ProtobufField(order = 999, fieldType = FieldType.OBJECT)
    public List<UninterpretedOptionPOJO> uninterpretedOption;
}
