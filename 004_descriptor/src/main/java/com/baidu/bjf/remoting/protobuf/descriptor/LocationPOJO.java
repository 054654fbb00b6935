/*
 * Holds one source location: path and span as packed INT32 lists, plus the comments around it.
 */
package com.baidu.bjf.remoting.protobuf.descriptor;

import com.baidu.bjf.remoting.protobuf.FieldType;
import com.baidu.bjf.remoting.protobuf.ProtobufField;

import java.util.List;

/**
 * A source location, as descriptor.proto's SourceCodeInfo.Location.
 */
public class LocationPOJO {

    /**
     * packed = true writes all path numbers as one length-delimited run under a single tag,
     * instead of one tag per number.
     */
    @ProtobufField(order = 1, fieldType = FieldType.INT32, packed = true)
    public List<Integer> path;

    @ProtobufField(order = 2, fieldType = FieldType.INT32, packed = true)
    public List<Integer> span;

    @ProtobufField(order = 3, fieldType = FieldType.STRING)
    public String leadingComments;

    @ProtobufField(order = 4, fieldType = FieldType.STRING)
    public String trailingComments;
}
