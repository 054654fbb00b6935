/*
 * Converts a FieldOptionsPOJO to and from protobuf wire bytes: five optional scalars (one enum and
 * four booleans) plus a repeated list of nested UninterpretedOptionPOJO messages under field 999.
 * encode computes an exact size and hands off to writeTo. decode and readFrom share one tag loop
 * that appends each nested option to a list created on demand. The size logic appears in both
 * encode and size and must match writeTo, and the descriptor is cached after first use.
 */
package com.baidu.bjf.remoting.protobuf.descriptor;

import com.baidu.bjf.remoting.protobuf.Codec;
import com.baidu.bjf.remoting.protobuf.CodedConstant;
import com.baidu.bjf.remoting.protobuf.FieldType;
import com.baidu.bjf.remoting.protobuf.ProtobufProxy;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.DescriptorProtos;
import com.google.protobuf.Descriptors;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles field numbers 1, 2, 3, 5, 10 and 999; a tag for any other field, such as 4 or 6, falls
 * to the skip branch on read.
 */
public class FieldOptionsPOJO$$JProtoBufClass implements Codec<FieldOptionsPOJO> {
    private Descriptors.Descriptor descriptor;

    public FieldOptionsPOJO$$JProtoBufClass() {
    }

    public byte[] encode(FieldOptionsPOJO message) throws IOException {
        DescriptorProtos.FieldOptions.CType f_ctype = null;
        if(!CodedConstant.isNull(message.ctype)) {
            f_ctype = message.ctype;
        }

        Boolean f_packed = null;
        if(!CodedConstant.isNull(message.packed)) {
            f_packed = message.packed;
        }

        Boolean f_deprecated = null;
        if(!CodedConstant.isNull(message.deprecated)) {
            f_deprecated = message.deprecated;
        }

        Boolean f_lazy = null;
        if(!CodedConstant.isNull(message.lazy)) {
            f_lazy = message.lazy;
        }

        Boolean f_weak = null;
        if(!CodedConstant.isNull(message.weak)) {
            f_weak = message.weak;
        }

        List f_uninterpreted_option = null;
        if(!CodedConstant.isNull(message.uninterpretedOption)) {
            f_uninterpreted_option = message.uninterpretedOption;
        }

        int size = 0;
        if(!CodedConstant.isNull(message.ctype)) {
            // The ordinal position of the CType constant is what is sized and written, and
            // decoding maps that number back through getEnumName.
            size += CodedOutputStream.computeEnumSize(1, ((Enum)f_ctype).ordinal());
        }

        if(!CodedConstant.isNull(message.packed)) {
            // A bool is a one-byte varint, so with a one-byte tag each boolean here costs 2 bytes
            // whether true or false.
            size += CodedOutputStream.computeBoolSize(2, f_packed.booleanValue());
        }

        if(!CodedConstant.isNull(message.deprecated)) {
            size += CodedOutputStream.computeBoolSize(3, f_deprecated.booleanValue());
        }

        if(!CodedConstant.isNull(message.lazy)) {
            size += CodedOutputStream.computeBoolSize(5, f_lazy.booleanValue());
        }

        if(!CodedConstant.isNull(message.weak)) {
            // Field 10's tag is 10 * 8 + 0 = 80, still below 128, so it also fits in one tag byte.
            size += CodedOutputStream.computeBoolSize(10, f_weak.booleanValue());
        }

        if(!CodedConstant.isNull(message.uninterpretedOption)) {
            // The list is sized by CodedConstant under field 999; the decoder expects one tag 7994
            // = 999 * 8 + 2 per element, and that tag takes a two-byte varint.
            size += com.baidu.bjf.remoting.protobuf.CodedConstant.computeListSize(999, f_uninterpreted_option, FieldType.OBJECT, false, ProtobufProxy.OUTPUT_PATH.get());
        }

        // Exact sizing lets writeTo fill the array without a copy; a shortfall would end in an
        // out-of-space error.
        byte result[] = new byte[size];
        CodedOutputStream output = CodedOutputStream.newInstance(result);
        writeTo(message, output);
        return result;
    }

    /**
     * Decodes a complete array; an empty array returns a freshly constructed object with nothing
     * assigned.
     */
    public FieldOptionsPOJO decode(byte[] data) throws IOException {
        CodedInputStream input = CodedInputStream.newInstance(data, 0, data.length);
        FieldOptionsPOJO result = new FieldOptionsPOJO();
        try {
            int done = 0;

            while(done == 0) {
                int tag = input.readTag();
                if(tag == 0) {
                    done = 1;
                } else if(tag == 8) {
                    // Tag 8 is field 1 as a varint; the number is mapped to a CType name and then
                    // to the constant by that name.
                    result.ctype = Enum.valueOf(DescriptorProtos.FieldOptions.CType.class, CodedConstant.getEnumName(DescriptorProtos.FieldOptions.CType.values(), input.readEnum()));
                } else if(tag == 16) {
                    // Repeated occurrences of a boolean overwrite earlier ones, so the last value
                    // read wins.
                    result.packed = Boolean.valueOf(input.readBool());
                } else if(tag == 24) {
                    result.deprecated = Boolean.valueOf(input.readBool());
                } else if(tag == 40) {
                    result.lazy = Boolean.valueOf(input.readBool());
                } else if(tag == 80) {
                    result.weak = Boolean.valueOf(input.readBool());
                } else if(tag == 7994) {
                    // A nested codec is fetched from ProtobufProxy for every list element read.
                    Codec f_uninterpreted_option_codec_temp = ProtobufProxy.create(UninterpretedOptionPOJO.class, false, ProtobufProxy.OUTPUT_PATH.get());
                    int length = 0;
                    length = input.readRawVarint32();
                    // Confines the element's own read loop to its length prefix, so it stops at
                    // the element boundary.
                    int oldLimit = input.pushLimit(length);
                    // The list is created only when the first element arrives, so a message with
                    // no field 999 leaves the field as the constructor set it.
                    if(result.uninterpretedOption == null) {
                        result.uninterpretedOption = new ArrayList();
                    }

                    result.uninterpretedOption.add((UninterpretedOptionPOJO)f_uninterpreted_option_codec_temp.readFrom(input));
                    // The nested loop must have ended at the limit with tag 0; popLimit then
                    // restores the outer boundary so the next outer tag is read.
                    input.checkLastTagWas(0);
                    input.popLimit(oldLimit);
                } else {
                    // Unrecognised tags are skipped by wire type and are lost if the object is
                    // encoded again.
                    input.skipField(tag);
                }
            }
        } catch (InvalidProtocolBufferException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        }

        return result;
    }

    /**
     * Byte count only, built with the same arithmetic as encode; changing one without the other
     * makes the allocated array disagree with the bytes writeTo emits.
     */
    public int size(FieldOptionsPOJO message) throws IOException {
        DescriptorProtos.FieldOptions.CType f_ctype = null;
        if(!CodedConstant.isNull(message.ctype)) {
            f_ctype = message.ctype;
        }

        Boolean f_packed = null;
        if(!CodedConstant.isNull(message.packed)) {
            f_packed = message.packed;
        }

        Boolean f_deprecated = null;
        if(!CodedConstant.isNull(message.deprecated)) {
            f_deprecated = message.deprecated;
        }

        Boolean f_lazy = null;
        if(!CodedConstant.isNull(message.lazy)) {
            f_lazy = message.lazy;
        }

        Boolean f_weak = null;
        if(!CodedConstant.isNull(message.weak)) {
            f_weak = message.weak;
        }

        List f_uninterpreted_option = null;
        if(!CodedConstant.isNull(message.uninterpretedOption)) {
            f_uninterpreted_option = message.uninterpretedOption;
        }

        int size = 0;
        if(!CodedConstant.isNull(message.ctype)) {
            size += CodedOutputStream.computeEnumSize(1, ((Enum)f_ctype).ordinal());
        }

        if(!CodedConstant.isNull(message.packed)) {
            size += CodedOutputStream.computeBoolSize(2, f_packed.booleanValue());
        }

        if(!CodedConstant.isNull(message.deprecated)) {
            size += CodedOutputStream.computeBoolSize(3, f_deprecated.booleanValue());
        }

        if(!CodedConstant.isNull(message.lazy)) {
            size += CodedOutputStream.computeBoolSize(5, f_lazy.booleanValue());
        }

        if(!CodedConstant.isNull(message.weak)) {
            size += CodedOutputStream.computeBoolSize(10, f_weak.booleanValue());
        }

        if(!CodedConstant.isNull(message.uninterpretedOption)) {
            size += com.baidu.bjf.remoting.protobuf.CodedConstant.computeListSize(999, f_uninterpreted_option, FieldType.OBJECT, false, ProtobufProxy.OUTPUT_PATH.get());
        }

        return size;
    }

    /**
     * Emits fields in the order 1, 2, 3, 5, 10, 999, each only when its local is non-null; the
     * whole list goes to CodedConstant.writeToList in one call.
     */
    public void writeTo(FieldOptionsPOJO message, CodedOutputStream output) throws IOException {
        DescriptorProtos.FieldOptions.CType f_ctype = null;
        if(!CodedConstant.isNull(message.ctype)) {
            f_ctype = message.ctype;
        }

        Boolean f_packed = null;
        if(!CodedConstant.isNull(message.packed)) {
            f_packed = message.packed;
        }

        Boolean f_deprecated = null;
        if(!CodedConstant.isNull(message.deprecated)) {
            f_deprecated = message.deprecated;
        }

        Boolean f_lazy = null;
        if(!CodedConstant.isNull(message.lazy)) {
            f_lazy = message.lazy;
        }

        Boolean f_weak = null;
        if(!CodedConstant.isNull(message.weak)) {
            f_weak = message.weak;
        }

        List f_uninterpreted_option = null;
        if(!CodedConstant.isNull(message.uninterpretedOption)) {
            f_uninterpreted_option = message.uninterpretedOption;
        }

        if(f_ctype != null) {
            output.writeEnum(1, ((Enum)f_ctype).ordinal());
        }

        if(f_packed != null) {
            output.writeBool(2, f_packed.booleanValue());
        }

        if(f_deprecated != null) {
            output.writeBool(3, f_deprecated.booleanValue());
        }

        if(f_lazy != null) {
            output.writeBool(5, f_lazy.booleanValue());
        }

        if(f_weak != null) {
            output.writeBool(10, f_weak.booleanValue());
        }

        if(f_uninterpreted_option != null) {
            CodedConstant.writeToList(output, 999, FieldType.OBJECT, f_uninterpreted_option);
        }

    }

    /**
     * Stream-based form of decode, for callers that already hold a CodedInputStream, as
     * FieldDescriptorProtoPOJO's codec does for field 8 after pushing a limit.
     */
    public FieldOptionsPOJO readFrom(CodedInputStream input) throws IOException {
        FieldOptionsPOJO result = new FieldOptionsPOJO();
        try {
            int done = 0;

            while(done == 0) {
                int tag = input.readTag();
                if(tag == 0) {
                    done = 1;
                } else if(tag == 8) {
                    result.ctype = Enum.valueOf(DescriptorProtos.FieldOptions.CType.class, CodedConstant.getEnumName(DescriptorProtos.FieldOptions.CType.values(), input.readEnum()));
                } else if(tag == 16) {
                    result.packed = Boolean.valueOf(input.readBool());
                } else if(tag == 24) {
                    result.deprecated = Boolean.valueOf(input.readBool());
                } else if(tag == 40) {
                    result.lazy = Boolean.valueOf(input.readBool());
                } else if(tag == 80) {
                    result.weak = Boolean.valueOf(input.readBool());
                } else if(tag == 7994) {
                    Codec f_uninterpreted_option_codec_temp = ProtobufProxy.create(UninterpretedOptionPOJO.class, false, ProtobufProxy.OUTPUT_PATH.get());
                    int length = 0;
                    length = input.readRawVarint32();
                    int oldLimit = input.pushLimit(length);
                    if(result.uninterpretedOption == null) {
                        result.uninterpretedOption = new ArrayList();
                    }

                    result.uninterpretedOption.add((UninterpretedOptionPOJO)f_uninterpreted_option_codec_temp.readFrom(input));
                    input.checkLastTagWas(0);
                    input.popLimit(oldLimit);
                } else {
                    input.skipField(tag);
                }
            }
        } catch (InvalidProtocolBufferException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        }

        return result;
    }

    /**
     * Builds the descriptor for FieldOptionsPOJO on the first call and stores it; later calls
     * return the stored object.
     */
    public Descriptors.Descriptor getDescriptor() throws IOException {
        if(this.descriptor != null) {
            return this.descriptor;
        } else {
            this.descriptor = CodedConstant.getDescriptor(FieldOptionsPOJO.class);
            return this.descriptor;
        }
    }
}
