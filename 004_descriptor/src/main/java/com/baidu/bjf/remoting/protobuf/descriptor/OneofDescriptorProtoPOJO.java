package com.baidu.bjf.remoting.protobuf.descriptor;

import com.baidu.bjf.remoting.protobuf.FieldType;
import com.baidu.bjf.remoting.protobuf.ProtobufField;

/**
 * A oneof of a message type, as descriptor.proto's OneofDescriptorProto.
 */
public class OneofDescriptorProtoPOJO {

    @ProtobufField(order = 1, fieldType = FieldType.STRING)
    public String name;
}
