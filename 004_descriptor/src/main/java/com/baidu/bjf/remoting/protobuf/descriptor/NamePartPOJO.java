package com.baidu.bjf.remoting.protobuf.descriptor;

import com.baidu.bjf.remoting.protobuf.FieldType;
import com.baidu.bjf.remoting.protobuf.ProtobufField;

import java.util.List;

/**
 * A list of .proto files in field 1, the layout of descriptor.proto's FileDescriptorSet.
 */
public class NamePartPOJO {

    @ProtobufField(order = 1, fieldType = FieldType.OBJECT)
    public List<FileDescriptorProtoPOJO> files;
}
