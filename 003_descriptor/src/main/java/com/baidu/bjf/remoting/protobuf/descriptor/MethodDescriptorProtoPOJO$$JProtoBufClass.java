/*
 * Converts MethodDescriptorProtoPOJO objects to and from the protobuf wire format. The three
 * strings `name`, `inputType` and `outputType` go out as fields 1 to 3, and the nested
 * MethodOptionsPOJO goes out as field 4. encode adds up the per-field sizes (the same sum that
 * size returns), allocates a byte array of exactly that length and has writeTo fill it, so the
 * sizing code and writeTo must agree on which fields are present and how big they are. decode and
 * readFrom run the same tag loop: decode reads a whole byte array, and readFrom reads a stream a
 * caller has already positioned. getDescriptor caches its result in the class's only field.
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
 * Holds no per-message state; the only field is the cached descriptor, so one instance can encode
 * and decode any number of messages.
 */
public class MethodDescriptorProtoPOJO$$JProtoBufClass implements Codec<MethodDescriptorProtoPOJO> {

    /**
     * Null until the first getDescriptor call, then reused.
     */
    private Descriptors.Descriptor descriptor;

    /**
     * Returns the encoded message with no length prefix of its own; when CodedConstant.isNull
     * holds for every field the total size is 0 and the result is an empty array.
     */
    @Override
    public byte[] encode(MethodDescriptorProtoPOJO instance) throws IOException {
        // computeBytesSize counts the one-byte tag, the length varint and the bytes themselves, so
        // a name of "Foo" adds 1 + 1 + 3 = 5 bytes; a field for which isNull holds adds 0.
        int serializedSize_optional_string_name_tag_1 = 0;
        ByteString byteStringvalueName = null;
        if(!CodedConstant.isNull(instance.name)) {
            // The string is turned into UTF-8 bytes before measuring, because for non-ASCII text
            // the byte count written can exceed the character count.
            byteStringvalueName = ByteString.copyFromUtf8(instance.name);
        }
        if(!CodedConstant.isNull(instance.name)) {
            serializedSize_optional_string_name_tag_1 += CodedOutputStream.computeBytesSize(1, byteStringvalueName);
        }
        int serializedSize_optional_string_inputType_tag_2 = 0;
        ByteString byteStringvalueInputType = null;
        if(!CodedConstant.isNull(instance.inputType)) {
            byteStringvalueInputType = ByteString.copyFromUtf8(instance.inputType);
        }
        if(!CodedConstant.isNull(instance.inputType)) {
            serializedSize_optional_string_inputType_tag_2 += CodedOutputStream.computeBytesSize(2, byteStringvalueInputType);
        }
        int serializedSize_optional_string_outputType_tag_3 = 0;
        ByteString byteStringvalueOutputType = null;
        if(!CodedConstant.isNull(instance.outputType)) {
            byteStringvalueOutputType = ByteString.copyFromUtf8(instance.outputType);
        }
        if(!CodedConstant.isNull(instance.outputType)) {
            serializedSize_optional_string_outputType_tag_3 += CodedOutputStream.computeBytesSize(3, byteStringvalueOutputType);
        }
        // Whatever computeSize returns for field 4 must equal what CodedConstant.writeObject emits
        // for the same field in writeTo, since the array allocated below has no spare room.
        int serializedSize_optional_MethodOptionsPOJO_options_tag_4 = 0;
        MethodOptionsPOJO valueOptions = null;
        if(!CodedConstant.isNull(instance.options)) {
            valueOptions = instance.options;
        }
        if(!CodedConstant.isNull(instance.options)) {
            serializedSize_optional_MethodOptionsPOJO_options_tag_4 = CodedConstant.computeSize(4, valueOptions
                , FieldType.OBJECT, false, ProtobufProxy.OUTPUT_PATH.get());
        }
        int memorizedSerializedSize = -1;
        // Sum of the four field sizes, which is also what size returns for the same instance.
        memorizedSerializedSize = serializedSize_optional_string_name_tag_1 + serializedSize_optional_string_inputType_tag_2 + serializedSize_optional_string_outputType_tag_3 + serializedSize_optional_MethodOptionsPOJO_options_tag_4;
        byte[] result = new byte[memorizedSerializedSize];
        // The stream writes straight into result, and a protobuf CodedOutputStream over a fixed
        // array throws when it runs out of space, so an undercounted size fails loudly instead of
        // truncating.
        CodedOutputStream output = CodedOutputStream.newInstance(result);
        writeTo(instance, output);
        return result;
    }

    /**
     * Parses one complete message from bb, looping until readTag returns 0 at the end of the
     * array; an empty array yields a fresh instance with no field assigned by the loop.
     */
    @Override
    public MethodDescriptorProtoPOJO decode(byte[] bb) throws IOException {
        CodedInputStream input = CodedInputStream.newInstance(bb, 0, bb.length);
        MethodDescriptorProtoPOJO instance = new MethodDescriptorProtoPOJO();
        try {
            boolean done = false;
            while(!done) {
                // A tag is the field number shifted left three bits OR the wire type; every case
                // here uses wire type 2 (length-delimited), so field 1 is 1<<3|2 = 10, field 2 is
                // 18, field 3 is 26 and field 4 is 34.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    case 10: {
                        // If a field appears more than once, the later value overwrites the
                        // earlier one, so the last occurrence wins.
                        instance.name = input.readString();
                        break;
                    }
                    case 18: {
                        instance.inputType = input.readString();
                        break;
                    }
                    case 26: {
                        instance.outputType = input.readString();
                        break;
                    }
                    case 34: {
                        // A codec for MethodOptionsPOJO is requested from ProtobufProxy each time
                        // field 4 is met, with the same output path setting the sizing code
                        // passes.
                        Codec<MethodOptionsPOJO> targetCodec = ProtobufProxy.create(
                            MethodOptionsPOJO.class
                            , false
                            , ProtobufProxy.OUTPUT_PATH.get()
                        );
                        // The nested message is length-prefixed. pushLimit fences reading to that
                        // many bytes so the inner readFrom sees readTag return 0 at the
                        // sub-message boundary. checkLastTagWas(0) throws if it stopped on any
                        // other tag, and popLimit restores the outer limit that pushLimit
                        // returned.
                        int length = input.readRawVarint32();
                        int limit = input.pushLimit(length);
                        MethodOptionsPOJO resultvalueMethodOption = targetCodec.readFrom(input);
                        input.checkLastTagWas(0);
                        input.popLimit(limit);
                        // A repeated field 4 replaces, rather than merges into, any options object
                        // read earlier.
                        instance.options = resultvalueMethodOption;
                        break;
                    }
                    default: {
                        // Unknown field numbers, and known numbers arriving with a different wire
                        // type (tag 8 for field 1 as a varint, for example), are skipped rather
                        // than rejected.
                        input.skipField(tag);
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        }
        return instance;
    }

    /**
     * Returns the same byte count encode allocates, computed the same way; any change to how a
     * field is sized here must be mirrored in encode and writeTo.
     */
    @Override
    public int size(MethodDescriptorProtoPOJO instance) throws IOException {
        int serializedSize_optional_string_name_tag_1 = 0;
        ByteString byteStringvalueName = null;
        if(!CodedConstant.isNull(instance.name)) {
            byteStringvalueName = ByteString.copyFromUtf8(instance.name);
        }
        if(!CodedConstant.isNull(instance.name)) {
            serializedSize_optional_string_name_tag_1 += CodedOutputStream.computeBytesSize(1, byteStringvalueName);
        }
        int serializedSize_optional_string_inputType_tag_2 = 0;
        ByteString byteStringvalueInputType = null;
        if(!CodedConstant.isNull(instance.inputType)) {
            byteStringvalueInputType = ByteString.copyFromUtf8(instance.inputType);
        }
        if(!CodedConstant.isNull(instance.inputType)) {
            serializedSize_optional_string_inputType_tag_2 += CodedOutputStream.computeBytesSize(2, byteStringvalueInputType);
        }
        int serializedSize_optional_string_outputType_tag_3 = 0;
        ByteString byteStringvalueOutputType = null;
        if(!CodedConstant.isNull(instance.outputType)) {
            byteStringvalueOutputType = ByteString.copyFromUtf8(instance.outputType);
        }
        if(!CodedConstant.isNull(instance.outputType)) {
            serializedSize_optional_string_outputType_tag_3 += CodedOutputStream.computeBytesSize(3, byteStringvalueOutputType);
        }
        int serializedSize_optional_MethodOptionsPOJO_options_tag_4 = 0;
        MethodOptionsPOJO valueOptions = null;
        if(!CodedConstant.isNull(instance.options)) {
            valueOptions = instance.options;
        }
        if(!CodedConstant.isNull(instance.options)) {
            serializedSize_optional_MethodOptionsPOJO_options_tag_4 = CodedConstant.computeSize(4, valueOptions
                , FieldType.OBJECT, false, ProtobufProxy.OUTPUT_PATH.get());
        }
        int memorizedSerializedSize = -1;
        memorizedSerializedSize = serializedSize_optional_string_name_tag_1 + serializedSize_optional_string_inputType_tag_2 + serializedSize_optional_string_outputType_tag_3 + serializedSize_optional_MethodOptionsPOJO_options_tag_4;
        return memorizedSerializedSize;
    }

    /**
     * Writes the present fields in ascending order, 1 through 4, into the caller's stream; it adds
     * no length prefix and does not flush.
     */
    @Override
    public void writeTo(MethodDescriptorProtoPOJO instance, CodedOutputStream output) throws IOException {
        // Each value is gated by the same CodedConstant.isNull test used when sizing, so exactly
        // the fields that were counted are the ones written.
        ByteString byteStringvalueName = null;
        if(!CodedConstant.isNull(instance.name)) {
            byteStringvalueName = ByteString.copyFromUtf8(instance.name);
        }
        ByteString byteStringvalueInputType = null;
        if(!CodedConstant.isNull(instance.inputType)) {
            byteStringvalueInputType = ByteString.copyFromUtf8(instance.inputType);
        }
        ByteString byteStringvalueOutputType = null;
        if(!CodedConstant.isNull(instance.outputType)) {
            byteStringvalueOutputType = ByteString.copyFromUtf8(instance.outputType);
        }
        MethodOptionsPOJO valueOptions = null;
        if(!CodedConstant.isNull(instance.options)) {
            valueOptions = instance.options;
        }
        
        if (byteStringvalueName != null) {
            // writeBytes uses wire type 2, the same wire type as a protobuf string, so readString
            // in decode reads these bytes back as text.
            output.writeBytes(1, byteStringvalueName);
        }
        if (byteStringvalueInputType != null) {
            output.writeBytes(2, byteStringvalueInputType);
        }
        if (byteStringvalueOutputType != null) {
            output.writeBytes(3, byteStringvalueOutputType);
        }
        if(valueOptions != null) {
            // The false argument matches the false passed to computeSize for this field in size
            // and encode.
            CodedConstant.writeObject(output, 4, FieldType.OBJECT, valueOptions, false);
        }
        
    }

    /**
     * Same tag loop as decode, but on a stream the caller owns. It stops at the first 0 tag (the
     * end of the stream or of a limit the caller pushed) and leaves the stream positioned there.
     */
    @Override
    public MethodDescriptorProtoPOJO readFrom(CodedInputStream input) throws IOException {
        MethodDescriptorProtoPOJO instance = new MethodDescriptorProtoPOJO();
        try {
            boolean done = false;
            while(!done) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    case 10: {
                        instance.name = input.readString();
                        break;
                    }
                    case 18: {
                        instance.inputType = input.readString();
                        break;
                    }
                    case 26: {
                        instance.outputType = input.readString();
                        break;
                    }
                    case 34: {
                        Codec<MethodOptionsPOJO> targetCodec = ProtobufProxy.create(
                            MethodOptionsPOJO.class
                            , false
                            , ProtobufProxy.OUTPUT_PATH.get()
                        );
                        int length = input.readRawVarint32();
                        int limit = input.pushLimit(length);
                        MethodOptionsPOJO resultvalueMethodOption = targetCodec.readFrom(input);
                        input.checkLastTagWas(0);
                        input.popLimit(limit);
                        instance.options = resultvalueMethodOption;
                        break;
                    }
                    default: {
                        input.skipField(tag);
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        }
        return instance;
    }

    /**
     * Builds the descriptor through CodedConstant.getDescriptor on the first call and returns the
     * stored object on later calls.
     */
    @Override
    public Descriptors.Descriptor getDescriptor() throws IOException {
        if(this.descriptor != null) {
            return this.descriptor;
        }
        this.descriptor = CodedConstant.getDescriptor(MethodDescriptorProtoPOJO.class);
        return this.descriptor;
    }
    
}
