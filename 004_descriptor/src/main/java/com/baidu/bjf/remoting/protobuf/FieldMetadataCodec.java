/*
 * Encodes and decodes a POJO by reflection over its ProtobufField-annotated fields, for classes
 * that have no generated codec. The constructor fixes the field list once. size and writeTo walk
 * that list in the same order with the same skip rule, so encode can allocate exactly size bytes
 * and then fill them. readFrom creates the object, then reads tags until the input ends; for each
 * tag it finds the field by number and either reads one value, reads a packed run, or skips it.
 * Nested messages are read with the codec that ProtobufProxy gives for their class.
 */
package com.baidu.bjf.remoting.protobuf;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Codec of a POJO class without a generated codec, working from the {@link ProtobufField}
 * annotations of its fields. Like the generated codecs it writes the non-null fields in field
 * number order, creates a list on its first element, and skips fields it does not know.
 * 
 * @param <T> the POJO class
 */
class FieldMetadataCodec<T> implements Codec<T> {

    /** The POJO class. */
    private final Class<T> pojoClass;

    /** Its annotated fields in field number order. */
    private final List<Field> fields;

    /** The same fields by field number. */
    private final Map<Integer, Field> fieldsByNumber = new HashMap<Integer, Field>();

    /**
     * Filled by the first getDescriptor call and returned unchanged afterwards; null until then.
     */
    private Descriptors.Descriptor descriptor;

    /**
     * @param pojoClass the POJO class
     */
    FieldMetadataCodec(Class<T> pojoClass) {
        this.pojoClass = pojoClass;
        // The order of this list is the order in which fields are sized and written, so the
        // encoded bytes follow it.
        this.fields = CodedConstant.getProtobufFields(pojoClass);
        for (Field field : fields) {
            // Keyed by the annotation's field number for readFrom; if two fields share a number,
            // the later one in the list replaces the earlier here, while size and writeTo still
            // use both.
            fieldsByNumber.put(field.getAnnotation(ProtobufField.class).order(), field);
        }
    }

    public byte[] encode(T message) throws IOException {
        // The array is exactly size(message) long, so size and writeTo must agree field by field,
        // or writing runs past the end or leaves unused bytes at the end.
        byte[] result = new byte[size(message)];
        CodedOutputStream output = CodedOutputStream.newInstance(result);
        writeTo(message, output);
        return result;
    }

    public T decode(byte[] bytes) throws IOException {
        // Reads the whole array as one message; readFrom stops at the first tag 0, which readTag
        // returns at end of input.
        return readFrom(CodedInputStream.newInstance(bytes, 0, bytes.length));
    }

    public int size(T message) throws IOException {
        int size = 0;
        for (Field field : fields) {
            ProtobufField annotation = field.getAnnotation(ProtobufField.class);
            Object value = getValue(field, message);
            // Fields whose value CodedConstant.isNull accepts add nothing, matching writeTo, which
            // skips the same fields.
            if (CodedConstant.isNull(value)) {
                continue;
            }
            // A List value is a repeated field: the annotation's type describes each element, and
            // packed chooses one length-delimited run instead of one tag per element.
            if (value instanceof List) {
                size += CodedConstant.computeListSize(annotation.order(), (List<?>) value, annotation.fieldType(),
                        false, null, annotation.packed());
            } else {
                size += CodedConstant.computeSize(annotation.order(), value, annotation.fieldType(), false, null);
            }
        }
        return size;
    }

    public void writeTo(T message, CodedOutputStream output) throws IOException {
        for (Field field : fields) {
            ProtobufField annotation = field.getAnnotation(ProtobufField.class);
            Object value = getValue(field, message);
            if (CodedConstant.isNull(value)) {
                continue;
            }
            if (value instanceof List) {
                CodedConstant.writeToList(output, annotation.order(), annotation.fieldType(), (List<?>) value,
                        annotation.packed());
            } else {
                CodedConstant.writeObject(output, annotation.order(), annotation.fieldType(), value, false);
            }
        }
    }

    public T readFrom(CodedInputStream input) throws IOException {
        T message = newMessage();
        while (true) {
            int tag = input.readTag();
            // readTag gives 0 at the end of the input, or at a limit pushed for a nested message,
            // and either one ends this message.
            if (tag == 0) {
                break;
            }
            Field field = fieldsByNumber.get(WireFormat.getTagFieldNumber(tag));
            // The low three bits of a tag are the wire type and the rest is the field number: tag
            // 10 is field 1 (10 >>> 3) with wire type 2 (10 & 7).
            int wireType = tag & 7;
            if (field == null) {
                // An unknown field number is skipped whole, so extra fields in the input are
                // dropped instead of failing the decode.
                input.skipField(tag);
                continue;
            }
            FieldType type = field.getAnnotation(ProtobufField.class).fieldType();
            // Repeatedness comes from the Java type, not the annotation: values for any field
            // declared as a List are appended.
            boolean repeated = List.class.isAssignableFrom(field.getType());
            // A matching wire type means one value, or one element of an unpacked list.
            if (wireType == type.getWireType()) {
                setValue(field, message, readValue(input, type, CodedConstant.getValueClass(field)), repeated);
            } else if (repeated && wireType == WireFormat.WIRETYPE_LENGTH_DELIMITED) {
                // A packed run of scalars: one length, then the values without tags.
                int oldLimit = input.pushLimit(input.readRawVarint32());
                // pushLimit made the stream end at the run's length, so values are read until it
                // is used up: path 4, 0, 2, 300 packed has length 5, since 300 takes two varint
                // bytes.
                while (input.getBytesUntilLimit() > 0) {
                    setValue(field, message, readValue(input, type, CodedConstant.getValueClass(field)), true);
                }
                // Restores the outer limit so that the tags after the run can be read.
                input.popLimit(oldLimit);
            } else {
                // A non-repeated field, or a list whose wire type neither matches nor is
                // length-delimited, is skipped.
                input.skipField(tag);
            }
        }
        return message;
    }

    public Descriptors.Descriptor getDescriptor() throws IOException {
        if (descriptor != null) {
            return descriptor;
        }
        descriptor = CodedConstant.getDescriptor(pojoClass);
        return descriptor;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private Object readValue(CodedInputStream input, FieldType type, Class valueClass) throws IOException {
        switch (type) {
        case DOUBLE:
            return input.readDouble();
        case FLOAT:
            return input.readFloat();
        case INT64:
            return input.readInt64();
        case UINT64:
            return input.readUInt64();
        case INT32:
            return input.readInt32();
        case FIXED64:
            return input.readFixed64();
        case FIXED32:
            return input.readFixed32();
        case BOOL:
            return input.readBool();
        case STRING:
            return input.readString();
        case BYTES:
            return input.readBytes();
        case UINT32:
            return input.readUInt32();
        case SFIXED32:
            return input.readSFixed32();
        case SFIXED64:
            return input.readSFixed64();
        case SINT32:
            return input.readSInt32();
        case SINT64:
            return input.readSInt64();
        case ENUM:
            // readEnum gives the number; CodedConstant.getEnumName turns it into a constant name
            // of the field's enum class, which Enum.valueOf then looks up.
            return Enum.valueOf(valueClass,
                    CodedConstant.getEnumName((Enum[]) valueClass.getEnumConstants(), input.readEnum()));
        // Of the FieldType constants, only OBJECT reaches this branch: a nested message, read with
        // the codec that ProtobufProxy gives for its class.
        default:
            Codec codec = ProtobufProxy.create(valueClass, false, null);
            // The varint is the nested message's length; the limit makes the nested readFrom see
            // tag 0 at its end.
            int oldLimit = input.pushLimit(input.readRawVarint32());
            Object value = codec.readFrom(input);
            // Throws unless the nested read stopped on tag 0, that is, at the limit or at end of
            // input.
            input.checkLastTagWas(0);
            input.popLimit(oldLimit);
            return value;
        }
    }

    private T newMessage() throws IOException {
        try {
            // Class.newInstance needs a no-argument constructor that this code can reach; its
            // failures become IOException, so callers handle a single exception type.
            return pojoClass.newInstance();
        } catch (InstantiationException e) {
            throw new IOException("Cannot create " + pojoClass.getName(), e);
        } catch (IllegalAccessException e) {
            throw new IOException("Cannot create " + pojoClass.getName(), e);
        }
    }

    private Object getValue(Field field, T message) throws IOException {
        try {
            return field.get(message);
        } catch (IllegalAccessException e) {
            throw new IOException("Cannot read " + field, e);
        }
    }

    /**
     * Sets a field, or adds to a list field, creating the list on its first element.
     */
    @SuppressWarnings("unchecked")
    private void setValue(Field field, T message, Object value, boolean repeated) throws IOException {
        try {
            if (!repeated) {
                field.set(message, value);
                return;
            }
            // Appends to a list the object already holds, such as one an earlier tag created, so
            // elements from several tags and packed runs all join one list.
            List<Object> list = (List<Object>) field.get(message);
            if (list == null) {
                list = new ArrayList<Object>();
                field.set(message, list);
            }
            list.add(value);
        } catch (IllegalAccessException e) {
            throw new IOException("Cannot set " + field, e);
        }
    }
}
