/*
 * Lists the field types by their protobuf numbers, 1 to 18 in order, each returned by value().
 */
package com.baidu.bjf.remoting.protobuf.descriptor;

import com.baidu.bjf.remoting.protobuf.NumberedEnum;

/**
 * The type of a field, as descriptor.proto's FieldDescriptorProto.Type.
 */
public enum Type implements NumberedEnum {

    TYPE_DOUBLE(1), TYPE_FLOAT(2), TYPE_INT64(3), TYPE_UINT64(4), TYPE_INT32(5), TYPE_FIXED64(6), TYPE_FIXED32(7),
    TYPE_BOOL(8), TYPE_STRING(9), TYPE_GROUP(10), TYPE_MESSAGE(11), TYPE_BYTES(12), TYPE_UINT32(13), TYPE_ENUM(14),
    TYPE_SFIXED32(15), TYPE_SFIXED64(16), TYPE_SINT32(17), TYPE_SINT64(18);

    /** The protobuf number. */
    private final int value;

    private Type(int value) {
        this.value = value;
    }

    /**
     * Returns the number given to the constant, not its ordinal: TYPE_DOUBLE has ordinal 0 but
     * value 1.
     */
    public int value() {
        return value;
    }
}
