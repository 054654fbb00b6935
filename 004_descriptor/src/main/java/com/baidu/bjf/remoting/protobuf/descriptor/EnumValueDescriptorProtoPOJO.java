package com.baidu.bjf.remoting.protobuf.descriptor;

import com.baidu.bjf.remoting.protobuf.FieldType;
import com.baidu.bjf.remoting.protobuf.ProtobufField;

import java.util.List;

/**
 * A value of an enum type, as descriptor.proto's EnumValueDescriptorProto. Its options are a list here.
 */
public class EnumValueDescriptorProtoPOJO {

    @ProtobufField(order = 1, fieldType = FieldType.STRING)
    public String name;

    @ProtobufField(order = 2, fieldType = FieldType.INT32)
    public Integer number;

    @ProtobufField(order = 3, fieldType = FieldType.OBJECT)
    public List<EnumValueOptionsPOJO> options;
}
