/*
 * Holds one range of extension numbers, with start in field 1 and end in field 2, each sent as an
 * INT32 varint.
 */
package com.baidu.bjf.remoting.protobuf.descriptor;

import com.baidu.bjf.remoting.protobuf.FieldType;
import com.baidu.bjf.remoting.protobuf.ProtobufField;

/**
 * A range of extension numbers, as descriptor.proto's DescriptorProto.ExtensionRange.
 */
public class ExtensionRangePOJO {

    @ProtobufField(order = 1, fieldType = FieldType.INT32)
    public Integer start;

    @ProtobufField(order = 2, fieldType = FieldType.INT32)
    public Integer end;
}
