/*
 * Converts a FieldDescriptorProtoPOJO to and from protobuf wire bytes by reading and writing its
 * public fields directly. encode works out each present field's size, allocates an exact array and
 * hands off to writeTo. decode and readFrom run the same tag loop to fill a fresh object. The
 * nested options field goes to a FieldOptionsPOJO codec from ProtobufProxy on read, and through
 * CodedConstant on write and sizing. The size arithmetic appears twice, in encode and in size, and
 * both copies must stay in step with writeTo; the only instance state is a descriptor cached on
 * first request.
 */
package com.baidu.bjf.remoting.protobuf.descriptor;

import com.baidu.bjf.remoting.protobuf.Codec;
import com.baidu.bjf.remoting.protobuf.CodedConstant;
import com.baidu.bjf.remoting.protobuf.FieldType;
import com.baidu.bjf.remoting.protobuf.ProtobufProxy;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

/**
 * Field numbers 1 to 8 used below form the wire layout that any other reader or writer of these
 * bytes must share.
 */
public class FieldDescriptorProtoPOJO$$JProtoBufClass implements Codec<FieldDescriptorProtoPOJO> {
    /**
     * Stays null until the first getDescriptor call, then is reused for every later call on this
     * instance.
     */
    private Descriptors.Descriptor descriptor;

    public FieldDescriptorProtoPOJO$$JProtoBufClass() {
    }

    /**
     * Strings are first converted to UTF-8 ByteStrings, then every present field is sized, so the
     * array is exactly as long as writeTo's output. If the sum fell short, writing into the fixed
     * array would fail with an out-of-space error; if it ran long, the array would end in
     * unwritten zero bytes.
     */
    public byte[] encode(FieldDescriptorProtoPOJO message) throws IOException {
        ByteString f_name = null;
        if(!CodedConstant.isNull(message.name)) {
            f_name = ByteString.copyFromUtf8(message.name);
        }

        ByteString f_extendee = null;
        if(!CodedConstant.isNull(message.extendee)) {
            f_extendee = ByteString.copyFromUtf8(message.extendee);
        }

        Integer f_number = null;
        if(!CodedConstant.isNull(message.number)) {
            f_number = message.number;
        }

        com.baidu.bjf.remoting.protobuf.descriptor.Label f_label = null;
        if(!CodedConstant.isNull(message.label)) {
            f_label = message.label;
        }

        com.baidu.bjf.remoting.protobuf.descriptor.Type f_type = null;
        if(!CodedConstant.isNull(message.type)) {
            f_type = message.type;
        }

        ByteString f_type_name = null;
        if(!CodedConstant.isNull(message.typeName)) {
            f_type_name = ByteString.copyFromUtf8(message.typeName);
        }

        ByteString f_default_value = null;
        if(!CodedConstant.isNull(message.defaultValue)) {
            f_default_value = ByteString.copyFromUtf8(message.defaultValue);
        }

        FieldOptionsPOJO f_options = null;
        if(!CodedConstant.isNull(message.options)) {
            f_options = message.options;
        }

        // Sizing checks the message fields again rather than the locals; the two agree because
        // each local is set only when the same check passes.
        int size = 0;
        if(!CodedConstant.isNull(message.name)) {
            // A length-delimited field costs a tag byte, a length varint, then the payload: a
            // two-byte name such as "id" costs 1 + 1 + 2 = 4 bytes.
            size += CodedOutputStream.computeBytesSize(1, f_name);
        }

        if(!CodedConstant.isNull(message.extendee)) {
            size += CodedOutputStream.computeBytesSize(2, f_extendee);
        }

        if(!CodedConstant.isNull(message.number)) {
            // Int32 is a plain varint, so 5 costs 1 tag byte plus 1 value byte, while any negative
            // number costs 10 value bytes.
            size += CodedOutputStream.computeInt32Size(3, f_number);
        }

        if(!CodedConstant.isNull(message.label)) {
            // The Label's value() number, not its ordinal, is what is sized here and written by
            // writeTo.
            size += CodedOutputStream.computeEnumSize(4, f_label.value());
        }

        if(!CodedConstant.isNull(message.type)) {
            size += CodedOutputStream.computeEnumSize(5, f_type.value());
        }

        if(!CodedConstant.isNull(message.typeName)) {
            size += CodedOutputStream.computeBytesSize(6, f_type_name);
        }

        if(!CodedConstant.isNull(message.defaultValue)) {
            size += CodedOutputStream.computeBytesSize(7, f_default_value);
        }

        if(!CodedConstant.isNull(message.options)) {
            // Delegated to CodedConstant with the same field number and FieldType that writeTo
            // passes to writeObject, so the two must stay consistent.
            size += com.baidu.bjf.remoting.protobuf.CodedConstant.computeSize(8, f_options, FieldType.OBJECT, false, ProtobufProxy.OUTPUT_PATH.get());
        }

        // The output stream writes straight into this array, so no copy or trim follows when the
        // sizes agree.
        byte result[] = new byte[size];
        CodedOutputStream output = CodedOutputStream.newInstance(result);
        writeTo(message, output);
        return result;
    }

    /**
     * Wraps the whole array and reads until end of input; a zero-length array yields a freshly
     * constructed object with nothing assigned.
     */
    public FieldDescriptorProtoPOJO decode(byte[] data) throws IOException {
        CodedInputStream input = CodedInputStream.newInstance(data, 0, data.length);
        FieldDescriptorProtoPOJO result = new FieldDescriptorProtoPOJO();
        try {
            int done = 0;

            while(done == 0) {
                // Each tag packs the field number and wire type as number * 8 + type, e.g. 10 = 1
                // * 8 + 2 (field 1, length-delimited) and 24 = 3 * 8 + 0 (field 3, varint).
                int tag = input.readTag();
                // readTag returns 0 at the end of input, which ends the loop.
                if(tag == 0) {
                    done = 1;
                } else if(tag == 10) {
                    // A repeated occurrence of a scalar field overwrites the earlier one, so the
                    // last value read wins.
                    result.name = input.readString();
                } else if(tag == 18) {
                    result.extendee = input.readString();
                } else if(tag == 24) {
                    result.number = Integer.valueOf(input.readInt32());
                } else if(tag == 32) {
                    // The wire number is turned into a constant name by CodedConstant.getEnumName,
                    // then into the Label constant by that name.
                    result.label = Enum.valueOf(com.baidu.bjf.remoting.protobuf.descriptor.Label.class, CodedConstant.getEnumName(com.baidu.bjf.remoting.protobuf.descriptor.Label.values(), input.readEnum()));
                } else if(tag == 40) {
                    result.type = Enum.valueOf(com.baidu.bjf.remoting.protobuf.descriptor.Type.class, CodedConstant.getEnumName(com.baidu.bjf.remoting.protobuf.descriptor.Type.values(), input.readEnum()));
                } else if(tag == 50) {
                    result.typeName = input.readString();
                } else if(tag == 58) {
                    result.defaultValue = input.readString();
                } else if(tag == 66) {
                    // A codec for the nested options type is looked up afresh for each occurrence
                    // of field 8.
                    Codec f_options_codec_temp = ProtobufProxy.create(FieldOptionsPOJO.class, false, ProtobufProxy.OUTPUT_PATH.get());
                    int length = 0;
                    // Embedded messages are length-prefixed; the pushed limit confines the nested
                    // reader to exactly these bytes, so its own loop sees tag 0 at their end.
                    length = input.readRawVarint32();
                    int oldLimit = input.pushLimit(length);
                    result.options = (FieldOptionsPOJO)f_options_codec_temp.readFrom(input);
                    // Confirms the nested read ended cleanly at the limit; popLimit must follow so
                    // reading resumes over the rest of this message.
                    input.checkLastTagWas(0);
                    input.popLimit(oldLimit);
                } else {
                    // Unknown field numbers are skipped according to their wire type and not kept,
                    // so re-encoding drops them.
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
     * Returns the encoded byte count without writing anything, computed exactly as in encode, so
     * the two must change together.
     */
    public int size(FieldDescriptorProtoPOJO message) throws IOException {
        ByteString f_name = null;
        if(!CodedConstant.isNull(message.name)) {
            f_name = ByteString.copyFromUtf8(message.name);
        }

        ByteString f_extendee = null;
        if(!CodedConstant.isNull(message.extendee)) {
            f_extendee = ByteString.copyFromUtf8(message.extendee);
        }

        Integer f_number = null;
        if(!CodedConstant.isNull(message.number)) {
            f_number = message.number;
        }

        com.baidu.bjf.remoting.protobuf.descriptor.Label f_label = null;
        if(!CodedConstant.isNull(message.label)) {
            f_label = message.label;
        }

        com.baidu.bjf.remoting.protobuf.descriptor.Type f_type = null;
        if(!CodedConstant.isNull(message.type)) {
            f_type = message.type;
        }

        ByteString f_type_name = null;
        if(!CodedConstant.isNull(message.typeName)) {
            f_type_name = ByteString.copyFromUtf8(message.typeName);
        }

        ByteString f_default_value = null;
        if(!CodedConstant.isNull(message.defaultValue)) {
            f_default_value = ByteString.copyFromUtf8(message.defaultValue);
        }

        FieldOptionsPOJO f_options = null;
        if(!CodedConstant.isNull(message.options)) {
            f_options = message.options;
        }

        int size = 0;
        if(!CodedConstant.isNull(message.name)) {
            size += CodedOutputStream.computeBytesSize(1, f_name);
        }

        if(!CodedConstant.isNull(message.extendee)) {
            size += CodedOutputStream.computeBytesSize(2, f_extendee);
        }

        if(!CodedConstant.isNull(message.number)) {
            size += CodedOutputStream.computeInt32Size(3, f_number);
        }

        if(!CodedConstant.isNull(message.label)) {
            size += CodedOutputStream.computeEnumSize(4, f_label.value());
        }

        if(!CodedConstant.isNull(message.type)) {
            size += CodedOutputStream.computeEnumSize(5, f_type.value());
        }

        if(!CodedConstant.isNull(message.typeName)) {
            size += CodedOutputStream.computeBytesSize(6, f_type_name);
        }

        if(!CodedConstant.isNull(message.defaultValue)) {
            size += CodedOutputStream.computeBytesSize(7, f_default_value);
        }

        if(!CodedConstant.isNull(message.options)) {
            size += com.baidu.bjf.remoting.protobuf.CodedConstant.computeSize(8, f_options, FieldType.OBJECT, false, ProtobufProxy.OUTPUT_PATH.get());
        }

        return size;
    }

    /**
     * Writes fields in ascending field-number order, each only when its local is non-null; strings
     * are converted to UTF-8 again here, independent of any earlier size call.
     */
    public void writeTo(FieldDescriptorProtoPOJO message, CodedOutputStream output) throws IOException {
        ByteString f_name = null;
        if(!CodedConstant.isNull(message.name)) {
            f_name = ByteString.copyFromUtf8(message.name);
        }

        ByteString f_extendee = null;
        if(!CodedConstant.isNull(message.extendee)) {
            f_extendee = ByteString.copyFromUtf8(message.extendee);
        }

        Integer f_number = null;
        if(!CodedConstant.isNull(message.number)) {
            f_number = message.number;
        }

        com.baidu.bjf.remoting.protobuf.descriptor.Label f_label = null;
        if(!CodedConstant.isNull(message.label)) {
            f_label = message.label;
        }

        com.baidu.bjf.remoting.protobuf.descriptor.Type f_type = null;
        if(!CodedConstant.isNull(message.type)) {
            f_type = message.type;
        }

        ByteString f_type_name = null;
        if(!CodedConstant.isNull(message.typeName)) {
            f_type_name = ByteString.copyFromUtf8(message.typeName);
        }

        ByteString f_default_value = null;
        if(!CodedConstant.isNull(message.defaultValue)) {
            f_default_value = ByteString.copyFromUtf8(message.defaultValue);
        }

        FieldOptionsPOJO f_options = null;
        if(!CodedConstant.isNull(message.options)) {
            f_options = message.options;
        }

        if(f_name != null) {
            output.writeBytes(1, f_name);
        }

        if(f_extendee != null) {
            output.writeBytes(2, f_extendee);
        }

        if(f_number != null) {
            output.writeInt32(3, f_number.intValue());
        }

        if(f_label != null) {
            output.writeEnum(4, f_label.value());
        }

        if(f_type != null) {
            output.writeEnum(5, f_type.value());
        }

        if(f_type_name != null) {
            output.writeBytes(6, f_type_name);
        }

        if(f_default_value != null) {
            output.writeBytes(7, f_default_value);
        }

        if(f_options != null) {
            // The options are written under field 8 as an object, the same field readFrom expects
            // under tag 66 = 8 * 8 + 2.
            CodedConstant.writeObject(output, 8, FieldType.OBJECT, f_options, false);
        }

    }

    /**
     * Reads from a stream the caller positions and stops at tag 0; when the caller has pushed a
     * limit for an embedded message, that happens at the end of the embedded bytes.
     */
    public FieldDescriptorProtoPOJO readFrom(CodedInputStream input) throws IOException {
        FieldDescriptorProtoPOJO result = new FieldDescriptorProtoPOJO();
        try {
            int done = 0;

            while(done == 0) {
                int tag = input.readTag();
                if(tag == 0) {
                    done = 1;
                } else if(tag == 10) {
                    result.name = input.readString();
                } else if(tag == 18) {
                    result.extendee = input.readString();
                } else if(tag == 24) {
                    result.number = Integer.valueOf(input.readInt32());
                } else if(tag == 32) {
                    result.label = Enum.valueOf(com.baidu.bjf.remoting.protobuf.descriptor.Label.class, CodedConstant.getEnumName(com.baidu.bjf.remoting.protobuf.descriptor.Label.values(), input.readEnum()));
                } else if(tag == 40) {
                    result.type = Enum.valueOf(com.baidu.bjf.remoting.protobuf.descriptor.Type.class, CodedConstant.getEnumName(com.baidu.bjf.remoting.protobuf.descriptor.Type.values(), input.readEnum()));
                } else if(tag == 50) {
                    result.typeName = input.readString();
                } else if(tag == 58) {
                    result.defaultValue = input.readString();
                } else if(tag == 66) {
                    Codec f_options_codec_temp = ProtobufProxy.create(FieldOptionsPOJO.class, false, ProtobufProxy.OUTPUT_PATH.get());
                    int length = 0;
                    length = input.readRawVarint32();
                    int oldLimit = input.pushLimit(length);
                    result.options = (FieldOptionsPOJO)f_options_codec_temp.readFrom(input);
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
     * Builds the descriptor from the POJO class on the first call and stores it; later calls
     * return the stored object.
     */
    public Descriptors.Descriptor getDescriptor() throws IOException {
        if(this.descriptor != null) {
            return this.descriptor;
        } else {
            this.descriptor = CodedConstant.getDescriptor(FieldDescriptorProtoPOJO.class);
            return this.descriptor;
        }
    }
}
