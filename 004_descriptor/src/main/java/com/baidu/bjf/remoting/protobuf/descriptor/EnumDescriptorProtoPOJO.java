package com.baidu.bjf.remoting.protobuf.descriptor;

import com.baidu.bjf.remoting.protobuf.FieldType;
import com.baidu.bjf.remoting.protobuf.ProtobufField;

import java.util.List;

/**
 * An enum type, as descriptor.proto's EnumDescriptorProto. Its options are a list here.
 */
public class EnumDescriptorProtoPOJO {

    @ProtobufField(order = 1, fieldType = FieldType.STRING)
    public String name;

    @ProtobufField(order = 2, fieldType = FieldType.OBJECT)
    public List<EnumValueDescriptorProtoPOJO> values;

    @ProtobufField(order = 3, fieldType = FieldType.OBJECT)
    public List<EnumOptionsPOJO> options;
}
