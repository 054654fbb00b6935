/*
 * Round-trips protobuf-java's own descriptor messages through the generated codecs of matching
 * POJO classes. roundTrip is the shared check: bytes built by protobuf-java must decode to a POJO
 * that encodes back to identical bytes, and size must agree. The tests give it a service, a field
 * carrying every option kind, and a file descriptor set that includes descriptor.proto itself. The
 * last test compares the descriptor a codec builds for its POJO with protobuf's own and parses the
 * codec's output with it.
 */
package com.baidu.bjf.remoting.protobuf.descriptor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.baidu.bjf.remoting.protobuf.Codec;
import com.baidu.bjf.remoting.protobuf.ProtobufProxy;
import com.google.protobuf.DescriptorProtos;
import com.google.protobuf.DescriptorProtos.FieldDescriptorProto;
import com.google.protobuf.DescriptorProtos.FieldOptions;
import com.google.protobuf.DescriptorProtos.FileDescriptorSet;
import com.google.protobuf.DescriptorProtos.MethodDescriptorProto;
import com.google.protobuf.DescriptorProtos.MethodOptions;
import com.google.protobuf.DescriptorProtos.ServiceDescriptorProto;
import com.google.protobuf.DescriptorProtos.ServiceOptions;
import com.google.protobuf.DescriptorProtos.UninterpretedOption;
import com.google.protobuf.Descriptors;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.MessageLite;

import java.io.File;
import java.io.IOException;

import org.junit.Test;

/**
 * Codecs of 003_descriptor, with 004_descriptor's, on bytes made by protobuf-java's own
 * descriptor messages.
 */
public class MethodAndFieldCodecTest {

    /**
     * Decodes protobuf's bytes with the codec of a class, checks that encoding gives them back and
     * that size counts them, and returns the decoded object.
     */
    private static <T> T roundTrip(Class<T> cls, MessageLite proto) throws IOException {
        // The first call may pass the debug output path and the second passes null; both must
        // return the very same codec, so codecs are cached per class whatever path is given.
        Codec<T> codec = ProtobufProxy.create(cls, false, ProtobufProxy.OUTPUT_PATH.get());
        assertSame(codec, ProtobufProxy.create(cls, false, null));
        byte[] bytes = proto.toByteArray();
        T pojo = codec.decode(bytes);
        // Byte-for-byte equality means the codec writes fields in the same order and encoding as
        // protobuf-java, not only the same values.
        assertArrayEquals(bytes, codec.encode(pojo));
        assertEquals(bytes.length, codec.size(pojo));
        return pojo;
    }

    /**
     * An extension name part and a negative int give an uninterpreted option that exercises bool,
     * string and signed varint fields.
     */
    private static UninterpretedOption uninterpretedOption() {
        return UninterpretedOption.newBuilder()
                .addName(UninterpretedOption.NamePart.newBuilder().setNamePart("opt").setIsExtension(true))
                .setIdentifierValue("on").setNegativeIntValue(-1L).build();
    }

    private static FieldDescriptorProto field() {
        // Options set to false, such as packed and weak, are present in the bytes, so the round
        // trip only holds if the POJO keeps them as Boolean.FALSE instead of dropping them.
        return FieldDescriptorProto.newBuilder().setName("items").setExtendee(".pkg.Base").setNumber(100)
                .setLabel(FieldDescriptorProto.Label.LABEL_REPEATED).setType(FieldDescriptorProto.Type.TYPE_SINT64)
                .setTypeName(".pkg.Item").setDefaultValue("-3")
                .setOptions(FieldOptions.newBuilder().setCtype(FieldOptions.CType.CORD).setPacked(false)
                        .setDeprecated(true).setLazy(true).setWeak(false).addUninterpretedOption(uninterpretedOption()))
                .build();
    }

    @Test
    public void serviceAndMethodCodecsEncodeAndDecodeProtobufBytes() throws IOException {
        ServiceDescriptorProto proto = ServiceDescriptorProto.newBuilder().setName("Search")
                .addMethod(MethodDescriptorProto.newBuilder().setName("find").setInputType(".pkg.Query")
                        .setOutputType(".pkg.Result")
                        .setOptions(MethodOptions.newBuilder().addUninterpretedOption(uninterpretedOption())))
                .addMethod(MethodDescriptorProto.newBuilder().setName("count"))
                .setOptions(ServiceOptions.newBuilder().setDeprecated(false)
                        .addUninterpretedOption(uninterpretedOption()))
                .build();
        ServiceDescriptorProtoPOJO pojo = roundTrip(ServiceDescriptorProtoPOJO.class, proto);
        assertEquals(MethodDescriptorProtoPOJO.class.getName() + "$$JProtoBufClass",
                ProtobufProxy.create(MethodDescriptorProtoPOJO.class, false, null).getClass().getName());
        assertEquals(".pkg.Result", pojo.methods.get(0).outputType);
        assertEquals("opt", pojo.methods.get(0).options.uninterpretedOptions.get(0).name.get(0).namePart);
        assertEquals(Boolean.FALSE, pojo.options.get(0).deprecated);
    }

    @Test
    public void fieldCodecsEncodeAndDecodeLabelTypeAndCtype() throws IOException {
        FieldDescriptorProtoPOJO pojo = roundTrip(FieldDescriptorProtoPOJO.class, field());
        assertEquals(Label.LABEL_REPEATED, pojo.label);
        assertEquals(Type.TYPE_SINT64, pojo.type);
        assertEquals(FieldOptions.CType.CORD, pojo.options.ctype);
        assertEquals(Boolean.FALSE, pojo.options.packed);
    }

    @Test
    public void namePartCodecEncodesAndDecodesAWholeFileDescriptorSet() throws IOException {
        // The set holds descriptor.proto as protobuf-java describes itself, which covers nested
        // messages, enums and every option message, plus a tiny file whose enum has options.
        FileDescriptorSet proto = FileDescriptorSet.newBuilder().addFile(DescriptorProtos.getDescriptor().toProto())
                .addFile(DescriptorProtos.FileDescriptorProto.newBuilder().setName("e.proto").addEnumType(
                        DescriptorProtos.EnumDescriptorProto.newBuilder().setName("E").addValue(
                                DescriptorProtos.EnumValueDescriptorProto.newBuilder().setName("A").setNumber(0))
                                .setOptions(DescriptorProtos.EnumOptions.newBuilder().setDeprecated(true))))
                .build();
        NamePartPOJO pojo = roundTrip(NamePartPOJO.class, proto);
        FileDescriptorProtoPOJO file = pojo.files.get(0);
        assertEquals("google/protobuf/descriptor.proto", file.name);
        // descriptor.proto declares optimize_for = SPEED, so this checks that an enum field inside
        // file options decoded.
        assertEquals(DescriptorProtos.FileOptions.OptimizeMode.SPEED, file.options.optimizeFor);
        assertEquals(Boolean.TRUE, pojo.files.get(1).enumType.get(0).options.get(0).deprecated);
        // SourceCodeInfo.Location.path is packed.
        int sourceCodeInfo = DescriptorProtos.SourceCodeInfo.getDescriptor().getIndex();
        // getIndex is the position of SourceCodeInfo among the file's top-level messages; the
        // decoded messageType list keeps wire order, so the same index reaches it, and its first
        // nested type and first field lead to the path field.
        assertEquals(Boolean.TRUE, file.messageType.get(sourceCodeInfo).nestedType.get(0).field.get(0).options.packed);
    }

    @Test
    public void descriptorOfAPojoReadsItsEncodedBytes() throws IOException {
        Codec<FieldDescriptorProtoPOJO> codec = ProtobufProxy.create(FieldDescriptorProtoPOJO.class, false, null);
        Descriptors.Descriptor descriptor = codec.getDescriptor();
        // A second call must return the same instance, so the descriptor is built once per codec.
        assertSame(descriptor, codec.getDescriptor());
        for (Descriptors.FieldDescriptor expected : FieldDescriptorProto.getDescriptor().getFields()) {
            Descriptors.FieldDescriptor actual = descriptor.findFieldByNumber(expected.getNumber());
            // Field 9 is the one the POJO omits; continue skips the type and label checks, which
            // would fail on the null field.
            if (expected.getNumber() == 9) {
                // oneof_index has no field in the POJO and its codec.
                assertEquals(null, actual);
                continue;
            }
            assertEquals(expected.getType(), actual.getType());
            assertEquals(expected.toProto().getLabel(), actual.toProto().getLabel());
        }

        FieldDescriptorProtoPOJO pojo = codec.decode(field().toByteArray());
        // DynamicMessage parses the codec's output with the POJO's own descriptor, so each field
        // is read by number, independent of the codec.
        DynamicMessage message = DynamicMessage.parseFrom(descriptor, codec.encode(pojo));
        assertEquals("items", message.getField(descriptor.findFieldByNumber(1)));
        // Field 3 is the number, read back as Integer 100 since its type is int32.
        assertEquals(100, message.getField(descriptor.findFieldByNumber(3)));
        assertEquals("LABEL_REPEATED",
                ((Descriptors.EnumValueDescriptor) message.getField(descriptor.findFieldByNumber(4))).getName());
        assertEquals("TYPE_SINT64",
                ((Descriptors.EnumValueDescriptor) message.getField(descriptor.findFieldByNumber(5))).getName());
        DynamicMessage options = (DynamicMessage) message.getField(descriptor.findFieldByNumber(8));
        assertEquals("CORD", ((Descriptors.EnumValueDescriptor) options
                .getField(options.getDescriptorForType().findFieldByNumber(1))).getName());
        // Field 3 of FieldOptions is deprecated, which field() sets to true.
        assertEquals(true, options.getField(options.getDescriptorForType().findFieldByNumber(3)));
        // Zero unknown fields, at top level and inside the options, means every encoded field
        // matched a field of the built descriptor.
        assertEquals(0, message.getUnknownFields().asMap().size() + options.getUnknownFields().asMap().size());
    }
}
