package com.baidu.bjf.remoting.protobuf;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a POJO as a protobuf field. A field of type {@link java.util.List} is a
 * repeated field and its annotation describes the elements.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ProtobufField {

    /**
     * @return the field number
     */
    int order();

    /**
     * @return the protobuf type of the value or of each list element
     */
    FieldType fieldType();

    /**
     * @return whether the field is required rather than optional
     */
    boolean required() default false;

    /**
     * @return whether a repeated scalar field is sent packed, as one length-delimited run of values
     */
    boolean packed() default false;
}
