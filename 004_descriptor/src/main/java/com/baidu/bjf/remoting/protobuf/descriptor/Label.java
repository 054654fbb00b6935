package com.baidu.bjf.remoting.protobuf.descriptor;

import com.baidu.bjf.remoting.protobuf.NumberedEnum;

/**
 * The label of a field, as descriptor.proto's FieldDescriptorProto.Label.
 */
public enum Label implements NumberedEnum {

    LABEL_OPTIONAL(1), LABEL_REQUIRED(2), LABEL_REPEATED(3);

    /** The protobuf number. */
    private final int value;

    private Label(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
