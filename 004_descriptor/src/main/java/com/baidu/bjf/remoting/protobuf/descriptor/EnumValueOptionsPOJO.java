/*
 * Holds an enum value's options: a deprecated flag in field 1 and uninterpreted options in field
 * 999, each option written as its own tagged message.
 */
package com.baidu.bjf.remoting.protobuf.descriptor;

import com.baidu.bjf.remoting.protobuf.FieldType;
import com.baidu.bjf.remoting.protobuf.ProtobufField;

import java.util.List;

/**
 * Options of an enum value, as descriptor.proto's EnumValueOptions.
 */
public class EnumValueOptionsPOJO {

    @ProtobufField(order = 1, fieldType = FieldType.BOOL)
    public Boolean deprecated;

    @ProtobufField(order = 999, fieldType = FieldType.OBJECT)
    public List<UninterpretedOptionPOJO> uninterpretedOption;
}
