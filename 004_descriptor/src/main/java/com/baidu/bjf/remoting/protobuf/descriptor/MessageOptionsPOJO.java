/*
 * Holds a message type's options: three optional flags in fields 1 to 3 and uninterpreted options
 * in field 999.
 */
package com.baidu.bjf.remoting.protobuf.descriptor;

import com.baidu.bjf.remoting.protobuf.FieldType;
import com.baidu.bjf.remoting.protobuf.ProtobufField;

import java.util.List;

/**
 * Options of a message type, as descriptor.proto's MessageOptions.
 */
public class MessageOptionsPOJO {

    @ProtobufField(order = 1, fieldType = FieldType.BOOL)
    public Boolean messageSetWireFormat;

    @ProtobufField(order = 2, fieldType = FieldType.BOOL)
    public Boolean noStandardDescriptorAccessor;

    @ProtobufField(order = 3, fieldType = FieldType.BOOL)
    public Boolean deprecated;

    /**
     * Each uninterpreted option is a nested message of its own, repeated under the same field
     * number.
     */
    @ProtobufField(order = 999, fieldType = FieldType.OBJECT)
    public List<UninterpretedOptionPOJO> uninterpretedOption;
}
