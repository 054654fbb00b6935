/*
 * Checks the descriptor POJO codecs against bytes that protobuf-java's own descriptor messages
 * produce. Each test builds a message, decodes its bytes into the POJO, re-encodes the POJO and
 * compares the result byte for byte, then checks chosen fields. roundTrip is the shared step, and
 * uninterpretedOption supplies a fully filled option that the enum test nests in two places.
 */
package com.baidu.bjf.remoting.protobuf.descriptor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.baidu.bjf.remoting.protobuf.Codec;
import com.baidu.bjf.remoting.protobuf.ProtobufProxy;
import com.google.protobuf.ByteString;
import com.google.protobuf.DescriptorProtos.EnumDescriptorProto;
import com.google.protobuf.DescriptorProtos.EnumOptions;
import com.google.protobuf.DescriptorProtos.EnumValueDescriptorProto;
import com.google.protobuf.DescriptorProtos.EnumValueOptions;
import com.google.protobuf.DescriptorProtos.SourceCodeInfo;
import com.google.protobuf.DescriptorProtos.UninterpretedOption;
import com.google.protobuf.MessageLite;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

/**
 * Codecs of 004_descriptor on bytes made by protobuf-java's own descriptor messages.
 */
public class DescriptorCodecTest {

    /** The path the generated codecs pass; it must never be written, as debug is false. */
    private static final File PATH = new File("D:/develop/projects/github/devuser/jprotobuf/v3/target/temp");

    /**
     * Decodes protobuf's bytes with the codec of a class, checks that encoding gives them back and
     * that size counts them, and returns the decoded object.
     */
    static <T> T roundTrip(Class<T> cls, MessageLite proto) throws IOException {
        // debug is false, so the path is passed but never written to.
        Codec<T> codec = ProtobufProxy.create(cls, false, PATH);
        // A second create must return the same instance, since codecs are cached per class.
        assertSame(codec, ProtobufProxy.create(cls, false, PATH));
        byte[] bytes = proto.toByteArray();
        T pojo = codec.decode(bytes);
        // Re-encoding must reproduce protobuf's bytes exactly, which holds only if fields come out
        // in field number order with nothing added or dropped.
        assertArrayEquals(bytes, codec.encode(pojo));
        // size must equal the byte count, because encode allocates an array of exactly that
        // length.
        assertEquals(bytes.length, codec.size(pojo));
        assertFalse(new File("D:").exists());
        return pojo;
    }

    /**
     * positiveIntValue -2 sets all but the lowest bit of the unsigned 64-bit field, so it is
     * written as a ten-byte varint.
     */
    static UninterpretedOption uninterpretedOption() {
        return UninterpretedOption.newBuilder()
                .addName(UninterpretedOption.NamePart.newBuilder().setNamePart("foo").setIsExtension(false))
                .addName(UninterpretedOption.NamePart.newBuilder().setNamePart("bar.baz").setIsExtension(true))
                .setIdentifierValue("x").setPositiveIntValue(-2L).setNegativeIntValue(-5L).setDoubleValue(1.5)
                .setStringValue(ByteString.copyFrom(new byte[] { 0, -1, 7 })).setAggregateValue("a: 1").build();
    }

    @Test
    public void enumCodecsEncodeAndDecodeProtobufBytes() throws IOException {
        // "é" is two bytes in UTF-8, so the name's length prefix differs from its character count;
        // the number -1 is an INT32 sign-extended to a ten-byte varint.
        EnumDescriptorProto proto = EnumDescriptorProto.newBuilder().setName("Colour é")
                .addValue(EnumValueDescriptorProto.newBuilder().setName("RED").setNumber(1)
                        .setOptions(EnumValueOptions.newBuilder().setDeprecated(false)
                                .addUninterpretedOption(uninterpretedOption())))
                .addValue(EnumValueDescriptorProto.newBuilder().setName("MINUS").setNumber(-1))
                .setOptions(EnumOptions.newBuilder().setAllowAlias(true).setDeprecated(false)
                        .addUninterpretedOption(uninterpretedOption()))
                .build();
        EnumDescriptorProtoPOJO pojo = roundTrip(EnumDescriptorProtoPOJO.class, proto);
        // This class is expected to have a generated codec, so the check covers that codec and the
        // nested codecs it reaches.
        assertEquals(EnumDescriptorProtoPOJO.class.getName() + "$$JProtoBufClass",
                ProtobufProxy.create(EnumDescriptorProtoPOJO.class, false, PATH).getClass().getName());
        assertEquals("Colour é", pojo.name);
        assertEquals(Integer.valueOf(-1), pojo.values.get(1).number);
        // options is a List in the POJO, so the single options message becomes element 0.
        assertEquals(Boolean.FALSE, pojo.options.get(0).deprecated);
        UninterpretedOptionPOJO option = pojo.values.get(0).options.get(0).uninterpretedOption.get(0);
        assertEquals("bar.baz", option.name.get(1).namePart);
        // The unsigned value comes back as the long -2, since a Java long holds the same 64 bits.
        assertEquals(Long.valueOf(-2L), option.positiveIntValue);
        // Bytes 0 and -1 pass through unchanged as a BYTES field.
        assertEquals(ByteString.copyFrom(new byte[] { 0, -1, 7 }), option.stringValue);
    }

    @Test
    public void sourceCodeInfoCodecWritesPackedPathsAndSpans() throws IOException {
        // 300 takes two varint bytes, so the packed path 4, 0, 2, 300 has length 5 and the span
        // 10, 2, 30 has length 3.
        SourceCodeInfo proto = SourceCodeInfo.newBuilder()
                .addLocation(SourceCodeInfo.Location.newBuilder().addAllPath(Arrays.asList(4, 0, 2, 300))
                        .addAllSpan(Arrays.asList(10, 2, 30)).setLeadingComments(" lead\n")
                        .setTrailingComments(" trail\n"))
                .addLocation(SourceCodeInfo.Location.newBuilder().addPath(5)).build();
        SourceCodeInfoPOJO pojo = roundTrip(SourceCodeInfoPOJO.class, proto);
        assertEquals(Arrays.asList(4, 0, 2, 300), pojo.locations.get(0).path);
        // The second location has no span, and a list is only created when its first element is
        // read, so span stays null.
        assertEquals(null, pojo.locations.get(1).span);
    }
}
