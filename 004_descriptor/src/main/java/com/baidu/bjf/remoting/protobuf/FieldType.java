package com.baidu.bjf.remoting.protobuf;

import com.google.protobuf.DescriptorProtos.FieldDescriptorProto.Type;
import com.google.protobuf.WireFormat;

/**
 * The protobuf field types, each with its wire type and its type in a field descriptor.
 * {@link #OBJECT} is a nested message.
 */
public enum FieldType {

    DOUBLE(WireFormat.WIRETYPE_FIXED64, Type.TYPE_DOUBLE),
    FLOAT(WireFormat.WIRETYPE_FIXED32, Type.TYPE_FLOAT),
    INT64(WireFormat.WIRETYPE_VARINT, Type.TYPE_INT64),
    UINT64(WireFormat.WIRETYPE_VARINT, Type.TYPE_UINT64),
    INT32(WireFormat.WIRETYPE_VARINT, Type.TYPE_INT32),
    FIXED64(WireFormat.WIRETYPE_FIXED64, Type.TYPE_FIXED64),
    FIXED32(WireFormat.WIRETYPE_FIXED32, Type.TYPE_FIXED32),
    BOOL(WireFormat.WIRETYPE_VARINT, Type.TYPE_BOOL),
    STRING(WireFormat.WIRETYPE_LENGTH_DELIMITED, Type.TYPE_STRING),
    BYTES(WireFormat.WIRETYPE_LENGTH_DELIMITED, Type.TYPE_BYTES),
    UINT32(WireFormat.WIRETYPE_VARINT, Type.TYPE_UINT32),
    SFIXED32(WireFormat.WIRETYPE_FIXED32, Type.TYPE_SFIXED32),
    SFIXED64(WireFormat.WIRETYPE_FIXED64, Type.TYPE_SFIXED64),
    SINT32(WireFormat.WIRETYPE_VARINT, Type.TYPE_SINT32),
    SINT64(WireFormat.WIRETYPE_VARINT, Type.TYPE_SINT64),
    ENUM(WireFormat.WIRETYPE_VARINT, Type.TYPE_ENUM),
    OBJECT(WireFormat.WIRETYPE_LENGTH_DELIMITED, Type.TYPE_MESSAGE);

    /** The wire type that follows the field number in a tag. */
    private final int wireType;

    /** The type of such a field in a field descriptor. */
    private final Type type;

    private FieldType(int wireType, Type type) {
        this.wireType = wireType;
        this.type = type;
    }

    /**
     * @return the wire type that follows the field number in a tag
     */
    public int getWireType() {
        return wireType;
    }

    /**
     * @return the type of such a field in a field descriptor
     */
    public Type getType() {
        return type;
    }
}
