/*
 * Holds an enum type's options: two optional flags and the uninterpreted options.
 */
package com.baidu.bjf.remoting.protobuf.descriptor;

import com.baidu.bjf.remoting.protobuf.FieldType;
import com.baidu.bjf.remoting.protobuf.ProtobufField;

import java.util.List;

/**
 * Options of an enum type, as descriptor.proto's EnumOptions.
 */
public class EnumOptionsPOJO {

    @ProtobufField(order = 2, fieldType = FieldType.BOOL)
    public Boolean allowAlias;

    @ProtobufField(order = 3, fieldType = FieldType.BOOL)
    public Boolean deprecated;

    /**
     * Field 999 with wire type 2 gives tag 7994, which is above 127, so each element starts with a
     * two-byte tag.
     */
    @ProtobufField(order = 999, fieldType = FieldType.OBJECT)
    public List<UninterpretedOptionPOJO> uninterpretedOptions;
}
