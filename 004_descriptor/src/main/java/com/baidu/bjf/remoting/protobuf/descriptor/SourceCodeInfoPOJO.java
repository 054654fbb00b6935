package com.baidu.bjf.remoting.protobuf.descriptor;

import com.baidu.bjf.remoting.protobuf.FieldType;
import com.baidu.bjf.remoting.protobuf.ProtobufField;

import java.util.List;

/**
 * Source locations of a .proto file, as descriptor.proto's SourceCodeInfo.
 */
public class SourceCodeInfoPOJO {

    @ProtobufField(order = 1, fieldType = FieldType.OBJECT)
    public List<LocationPOJO> locations;
}
