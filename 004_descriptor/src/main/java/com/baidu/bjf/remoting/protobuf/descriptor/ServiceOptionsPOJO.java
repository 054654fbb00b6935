/*
 * Holds a service's options.
 */
package com.baidu.bjf.remoting.protobuf.descriptor;

import com.baidu.bjf.remoting.protobuf.FieldType;
import com.baidu.bjf.remoting.protobuf.ProtobufField;

import java.util.List;

/**
 * Options of a service, as descriptor.proto's ServiceOptions.
 */
public class ServiceOptionsPOJO {

    /**
     * Field 33 gives tag (33 << 3) | 0 = 264, which takes two varint bytes.
     */
    @ProtobufField(order = 33, fieldType = FieldType.BOOL)
    public Boolean deprecated;

    @ProtobufField(order = 999, fieldType = FieldType.OBJECT)
    public List<UninterpretedOptionPOJO> uninterpretedOption;
}
