package com.baidu.bjf.remoting.protobuf;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.DescriptorProtos.DescriptorProto;
import com.google.protobuf.DescriptorProtos.EnumDescriptorProto;
import com.google.protobuf.DescriptorProtos.EnumValueDescriptorProto;
import com.google.protobuf.DescriptorProtos.FieldDescriptorProto;
import com.google.protobuf.DescriptorProtos.FieldOptions;
import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Descriptors.DescriptorValidationException;
import com.google.protobuf.Descriptors.FileDescriptor;
import com.google.protobuf.Internal;
import com.google.protobuf.WireFormat;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Sizes and writes protobuf field values for the codecs, and builds protobuf descriptors from the
 * {@link ProtobufField} annotations of POJO classes. A nested message ({@link FieldType#OBJECT})
 * goes through the codec that {@link ProtobufProxy#create(Class, boolean, File)} gives for its
 * class.
 */
public class CodedConstant {

    /**
     * @param value a field value
     * @return whether the value is absent; only null is absent, so false, 0 and "" are written
     */
    public static boolean isNull(Object value) {
        return value == null;
    }

    /**
     * Counts the bytes of one field, tag included.
     * 
     * @param order the field number
     * @param value the value
     * @param type its protobuf type
     * @param debug passed on to {@link ProtobufProxy#create(Class, boolean, File)}
     * @param path passed on to {@link ProtobufProxy#create(Class, boolean, File)}
     * @return the bytes {@link #writeObject(CodedOutputStream, int, FieldType, Object, boolean)}
     *         writes for it unpacked
     * @throws IOException if a nested codec fails
     */
    public static int computeSize(int order, Object value, FieldType type, boolean debug, File path)
            throws IOException {
        return CodedOutputStream.computeTagSize(order) + computeSizeNoTag(value, type, debug, path);
    }

    /**
     * Counts the bytes of a repeated field, as
     * {@link #writeToList(CodedOutputStream, int, FieldType, List, boolean)} writes them.
     * 
     * @param order the field number
     * @param list the values
     * @param type their protobuf type
     * @param debug passed on to {@link ProtobufProxy#create(Class, boolean, File)}
     * @param path passed on to {@link ProtobufProxy#create(Class, boolean, File)}
     * @param packed whether the scalar values go as one length-delimited run under one tag
     * @return the size in bytes
     * @throws IOException if a nested codec fails
     */
    public static int computeListSize(int order, List<?> list, FieldType type, boolean debug, File path,
            boolean packed) throws IOException {
        int size = 0;
        for (Object value : list) {
            if (packed) {
                size += computeSizeNoTag(value, type, debug, path);
            } else {
                size += computeSize(order, value, type, debug, path);
            }
        }
        // An empty packed list is not written at all, like an empty unpacked one.
        if (packed && !list.isEmpty()) {
            size += CodedOutputStream.computeTagSize(order) + CodedOutputStream.computeRawVarint32Size(size);
        }
        return size;
    }

    /**
     * Counts the bytes of an unpacked repeated field.
     * 
     * @see #computeListSize(int, List, FieldType, boolean, File, boolean)
     */
    public static int computeListSize(int order, List<?> list, FieldType type, boolean debug, File path)
            throws IOException {
        return computeListSize(order, list, type, debug, path, false);
    }

    /**
     * Writes a repeated field.
     * 
     * @param output the stream
     * @param order the field number
     * @param type the protobuf type of the values
     * @param list the values
     * @param packed whether the scalar values go as one length-delimited run under one tag
     * @throws IOException if writing fails
     */
    public static void writeToList(CodedOutputStream output, int order, FieldType type, List<?> list,
            boolean packed) throws IOException {
        if (packed) {
            if (list.isEmpty()) {
                return;
            }
            int size = 0;
            for (Object value : list) {
                size += computeSizeNoTag(value, type, false, null);
            }
            output.writeTag(order, WireFormat.WIRETYPE_LENGTH_DELIMITED);
            output.writeRawVarint32(size);
        }
        for (Object value : list) {
            writeObject(output, order, type, value, packed);
        }
    }

    /**
     * Writes an unpacked repeated field.
     * 
     * @see #writeToList(CodedOutputStream, int, FieldType, List, boolean)
     */
    public static void writeToList(CodedOutputStream output, int order, FieldType type, List<?> list)
            throws IOException {
        writeToList(output, order, type, list, false);
    }

    /**
     * Writes one value.
     * 
     * @param output the stream
     * @param order the field number
     * @param type the protobuf type of the value
     * @param value the value
     * @param packed true for an element of a packed list, which goes without a tag of its own
     * @throws IOException if writing fails
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static void writeObject(CodedOutputStream output, int order, FieldType type, Object value,
            boolean packed) throws IOException {
        if (!packed) {
            output.writeTag(order, type.getWireType());
        }
        switch (type) {
        case DOUBLE:
            output.writeDoubleNoTag((Double) value);
            break;
        case FLOAT:
            output.writeFloatNoTag((Float) value);
            break;
        case INT64:
            output.writeInt64NoTag((Long) value);
            break;
        case UINT64:
            output.writeUInt64NoTag((Long) value);
            break;
        case INT32:
            output.writeInt32NoTag((Integer) value);
            break;
        case FIXED64:
            output.writeFixed64NoTag((Long) value);
            break;
        case FIXED32:
            output.writeFixed32NoTag((Integer) value);
            break;
        case BOOL:
            output.writeBoolNoTag((Boolean) value);
            break;
        case STRING:
            output.writeStringNoTag((String) value);
            break;
        case BYTES:
            output.writeBytesNoTag((ByteString) value);
            break;
        case UINT32:
            output.writeUInt32NoTag((Integer) value);
            break;
        case SFIXED32:
            output.writeSFixed32NoTag((Integer) value);
            break;
        case SFIXED64:
            output.writeSFixed64NoTag((Long) value);
            break;
        case SINT32:
            output.writeSInt32NoTag((Integer) value);
            break;
        case SINT64:
            output.writeSInt64NoTag((Long) value);
            break;
        case ENUM:
            output.writeEnumNoTag(getEnumValue((Enum) value));
            break;
        default:
            Codec codec = ProtobufProxy.create(value.getClass(), false, null);
            output.writeRawVarint32(codec.size(value));
            codec.writeTo(value, output);
        }
    }

    /**
     * @param values the constants of an enum class
     * @param number a protobuf number
     * @return the name of the constant with that number, or null if there is none
     */
    public static String getEnumName(Enum<?>[] values, int number) {
        for (Enum<?> e : values) {
            if (getEnumValue(e) == number) {
                return e.name();
            }
        }
        return null;
    }

    /**
     * Builds a protobuf descriptor from the {@link ProtobufField} annotations of a POJO class. The
     * message, and every message and enum it refers to, go into one file of the class's package.
     * 
     * @param pojoClass the POJO class
     * @return the descriptor of its message
     * @throws IOException if protobuf refuses the descriptor
     */
    public static Descriptors.Descriptor getDescriptor(Class<?> pojoClass) throws IOException {
        String packageName = pojoClass.getPackage().getName();
        FileDescriptorProto.Builder file = FileDescriptorProto.newBuilder();
        file.setName(getTypeName(pojoClass) + ".proto").setPackage(packageName);
        addMessageType(file, pojoClass, new HashSet<Class<?>>());
        try {
            FileDescriptor fileDescriptor = FileDescriptor.buildFrom(file.build(), new FileDescriptor[0]);
            return fileDescriptor.findMessageTypeByName(getTypeName(pojoClass));
        } catch (DescriptorValidationException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * @param pojoClass a POJO class
     * @return its annotated fields in field number order
     */
    static List<Field> getProtobufFields(Class<?> pojoClass) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : pojoClass.getDeclaredFields()) {
            if (field.isAnnotationPresent(ProtobufField.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        Collections.sort(fields, new Comparator<Field>() {
            public int compare(Field o1, Field o2) {
                return o1.getAnnotation(ProtobufField.class).order()
                        - o2.getAnnotation(ProtobufField.class).order();
            }
        });
        return fields;
    }

    /**
     * @param field an annotated field
     * @return the class of its value, or of its elements for a list
     */
    static Class<?> getValueClass(Field field) {
        if (List.class.isAssignableFrom(field.getType())) {
            return (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
        }
        return field.getType();
    }

    /**
     * @param e an enum constant
     * @return its protobuf number: {@link NumberedEnum#value()}, the number of a protobuf enum, or
     *         else the ordinal
     */
    private static int getEnumValue(Enum<?> e) {
        if (e instanceof NumberedEnum) {
            return ((NumberedEnum) e).value();
        }
        if (e instanceof Internal.EnumLite) {
            return ((Internal.EnumLite) e).getNumber();
        }
        return e.ordinal();
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static int computeSizeNoTag(Object value, FieldType type, boolean debug, File path) throws IOException {
        switch (type) {
        case DOUBLE:
            return CodedOutputStream.computeDoubleSizeNoTag((Double) value);
        case FLOAT:
            return CodedOutputStream.computeFloatSizeNoTag((Float) value);
        case INT64:
            return CodedOutputStream.computeInt64SizeNoTag((Long) value);
        case UINT64:
            return CodedOutputStream.computeUInt64SizeNoTag((Long) value);
        case INT32:
            return CodedOutputStream.computeInt32SizeNoTag((Integer) value);
        case FIXED64:
            return CodedOutputStream.computeFixed64SizeNoTag((Long) value);
        case FIXED32:
            return CodedOutputStream.computeFixed32SizeNoTag((Integer) value);
        case BOOL:
            return CodedOutputStream.computeBoolSizeNoTag((Boolean) value);
        case STRING:
            return CodedOutputStream.computeStringSizeNoTag((String) value);
        case BYTES:
            return CodedOutputStream.computeBytesSizeNoTag((ByteString) value);
        case UINT32:
            return CodedOutputStream.computeUInt32SizeNoTag((Integer) value);
        case SFIXED32:
            return CodedOutputStream.computeSFixed32SizeNoTag((Integer) value);
        case SFIXED64:
            return CodedOutputStream.computeSFixed64SizeNoTag((Long) value);
        case SINT32:
            return CodedOutputStream.computeSInt32SizeNoTag((Integer) value);
        case SINT64:
            return CodedOutputStream.computeSInt64SizeNoTag((Long) value);
        case ENUM:
            return CodedOutputStream.computeEnumSizeNoTag(getEnumValue((Enum) value));
        default:
            Codec codec = ProtobufProxy.create(value.getClass(), debug, path);
            int size = codec.size(value);
            return CodedOutputStream.computeRawVarint32Size(size) + size;
        }
    }

    /**
     * @param typeClass a POJO or enum class
     * @return its name in a descriptor: the class name without the package, '$' made '_'
     */
    private static String getTypeName(Class<?> typeClass) {
        return typeClass.getName().substring(typeClass.getName().lastIndexOf('.') + 1).replace('$', '_');
    }

    private static void addMessageType(FileDescriptorProto.Builder file, Class<?> pojoClass, Set<Class<?>> added) {
        if (!added.add(pojoClass)) {
            return;
        }
        DescriptorProto.Builder message = DescriptorProto.newBuilder().setName(getTypeName(pojoClass));
        for (Field field : getProtobufFields(pojoClass)) {
            ProtobufField annotation = field.getAnnotation(ProtobufField.class);
            FieldDescriptorProto.Builder fieldProto = FieldDescriptorProto.newBuilder();
            fieldProto.setName(field.getName()).setNumber(annotation.order());
            fieldProto.setType(annotation.fieldType().getType());
            if (List.class.isAssignableFrom(field.getType())) {
                fieldProto.setLabel(FieldDescriptorProto.Label.LABEL_REPEATED);
            } else if (annotation.required()) {
                fieldProto.setLabel(FieldDescriptorProto.Label.LABEL_REQUIRED);
            } else {
                fieldProto.setLabel(FieldDescriptorProto.Label.LABEL_OPTIONAL);
            }
            if (annotation.packed()) {
                fieldProto.setOptions(FieldOptions.newBuilder().setPacked(true));
            }
            Class<?> valueClass = getValueClass(field);
            if (annotation.fieldType() == FieldType.OBJECT) {
                fieldProto.setTypeName("." + file.getPackage() + "." + getTypeName(valueClass));
                addMessageType(file, valueClass, added);
            } else if (annotation.fieldType() == FieldType.ENUM) {
                fieldProto.setTypeName("." + file.getPackage() + "." + getTypeName(valueClass));
                addEnumType(file, valueClass, added);
            }
            message.addField(fieldProto);
        }
        file.addMessageType(message);
    }

    private static void addEnumType(FileDescriptorProto.Builder file, Class<?> enumClass, Set<Class<?>> added) {
        if (!added.add(enumClass)) {
            return;
        }
        EnumDescriptorProto.Builder enumProto = EnumDescriptorProto.newBuilder().setName(getTypeName(enumClass));
        for (Object constant : enumClass.getEnumConstants()) {
            Enum<?> e = (Enum<?>) constant;
            enumProto.addValue(EnumValueDescriptorProto.newBuilder().setName(e.name()).setNumber(getEnumValue(e)));
        }
        file.addEnumType(enumProto);
    }
}
