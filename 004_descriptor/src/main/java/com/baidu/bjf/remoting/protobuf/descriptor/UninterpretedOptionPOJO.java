package com.baidu.bjf.remoting.protobuf.descriptor;

import com.baidu.bjf.remoting.protobuf.FieldType;
import com.baidu.bjf.remoting.protobuf.ProtobufField;
import com.google.protobuf.ByteString;

import java.util.List;

/**
 * An option that the parser has not interpreted, as descriptor.proto's UninterpretedOption. Its
 * name parts are {@link NamePart}: {@link NamePartPOJO} holds a list of files.
 */
public class UninterpretedOptionPOJO {

    @ProtobufField(order = 2, fieldType = FieldType.OBJECT)
    public List<NamePart> name;

    @ProtobufField(order = 3, fieldType = FieldType.STRING)
    public String identifierValue;

    @ProtobufField(order = 4, fieldType = FieldType.UINT64)
    public Long positiveIntValue;

    @ProtobufField(order = 5, fieldType = FieldType.INT64)
    public Long negativeIntValue;

    @ProtobufField(order = 6, fieldType = FieldType.DOUBLE)
    public Double doubleValue;

    @ProtobufField(order = 7, fieldType = FieldType.BYTES)
    public ByteString stringValue;

    @ProtobufField(order = 8, fieldType = FieldType.STRING)
    public String aggregateValue;

    /**
     * A part of an option name, as descriptor.proto's UninterpretedOption.NamePart.
     */
    public static class NamePart {

        @ProtobufField(order = 1, fieldType = FieldType.STRING, required = true)
        public String namePart;

        @ProtobufField(order = 2, fieldType = FieldType.BOOL, required = true)
        public Boolean isExtension;
    }
}
