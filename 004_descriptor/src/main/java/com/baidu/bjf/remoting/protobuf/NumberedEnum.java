package com.baidu.bjf.remoting.protobuf;

/**
 * An enum whose constants carry their protobuf number.
 */
public interface NumberedEnum {

    /**
     * @return the protobuf number of this constant
     */
    int value();
}
