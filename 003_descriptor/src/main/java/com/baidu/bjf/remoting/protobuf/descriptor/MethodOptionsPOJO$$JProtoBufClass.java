/*
 * Converts MethodOptionsPOJO objects to and from the protobuf wire format; the only field handled
 * is a repeated list of UninterpretedOptionPOJO messages under field number 999. encode sizes that
 * list, allocates an array of exactly that length and fills it through writeTo, while size repeats
 * the calculation without allocating. decode and readFrom share one tag loop that appends each
 * field-999 entry to the list, creating the list on the first entry. getDescriptor caches its
 * result in the class's only field.
 */
package com.baidu.bjf.remoting.protobuf.descriptor;

import com.baidu.bjf.remoting.protobuf.Codec;
import com.baidu.bjf.remoting.protobuf.CodedConstant;
import com.baidu.bjf.remoting.protobuf.FieldType;
import com.baidu.bjf.remoting.protobuf.ProtobufProxy;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no per-message state beyond the cached descriptor, so a single instance serves every
 * message.
 */
public class MethodOptionsPOJO$$JProtoBufClass implements Codec<MethodOptionsPOJO> {

    private Descriptors.Descriptor descriptor;

    @Override
    public byte[] encode(MethodOptionsPOJO instance) throws IOException {
        // In protobuf each tag for field 999 takes two bytes, since 7994 lies between 128 and
        // 16383. Whatever computeListSize returns must match what writeToList writes in writeTo,
        // because encode's array has no spare room.
        int serializedSize_repeated_UninterpretedOptionPOJO_uninterpretedOptions_tag_999 = 0;
        List<UninterpretedOptionPOJO> valueUninterpretedOptions = null;
        if(!CodedConstant.isNull(instance.uninterpretedOptions)) {
            valueUninterpretedOptions = instance.uninterpretedOptions;
        }
        if(!CodedConstant.isNull(instance.uninterpretedOptions)) {
            serializedSize_repeated_UninterpretedOptionPOJO_uninterpretedOptions_tag_999 = CodedConstant.computeListSize(999, valueUninterpretedOptions
                , FieldType.OBJECT, false, ProtobufProxy.OUTPUT_PATH.get());
        }
        int memorizedSerializedSize = -1;
        // When isNull holds for the list, the size is 0 and encode returns an empty array.
        memorizedSerializedSize = serializedSize_repeated_UninterpretedOptionPOJO_uninterpretedOptions_tag_999;
        byte[] result = new byte[memorizedSerializedSize];
        CodedOutputStream output = CodedOutputStream.newInstance(result);
        writeTo(instance, output);
        return result;
    }

    /**
     * Parses a whole byte array, stopping when readTag returns 0 at its end.
     */
    @Override
    public MethodOptionsPOJO decode(byte[] bb) throws IOException {
        CodedInputStream input = CodedInputStream.newInstance(bb, 0, bb.length);
        MethodOptionsPOJO instance = new MethodOptionsPOJO();
        try {
            boolean done = false;
            while(!done) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    // 7994 is 999<<3 | 2: field 999 with wire type 2, with one length-delimited
                    // UninterpretedOptionPOJO per occurrence.
                    case 7994: {
                        Codec<UninterpretedOptionPOJO> targetCodec = ProtobufProxy.create(
                            UninterpretedOptionPOJO.class
                            , false
                            , ProtobufProxy.OUTPUT_PATH.get()
                        );
                        // Reading is fenced to the element's declared length so the inner readFrom
                        // ends at its boundary; checkLastTagWas(0) throws if it stopped on any
                        // other tag, and popLimit restores the outer limit.
                        int length = input.readRawVarint32();
                        int limit = input.pushLimit(length);
                        UninterpretedOptionPOJO resultvalueUninterpretedOptions = targetCodec.readFrom(input);
                        input.checkLastTagWas(0);
                        input.popLimit(limit);
                        // The list is created only when the first entry arrives, so input with no
                        // field-999 entries leaves uninterpretedOptions as the constructor set it,
                        // and entries keep their wire order.
                        if(instance.uninterpretedOptions == null) {
                            instance.uninterpretedOptions = new ArrayList<UninterpretedOptionPOJO>();
                        }
                        instance.uninterpretedOptions.add(resultvalueUninterpretedOptions);
                        break;
                    }
                    default: {
                        // Any other tag is skipped, so fields this class does not model do not
                        // stop decoding.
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
     * Returns the same count encode allocates, and must stay in step with writeTo.
     */
    @Override
    public int size(MethodOptionsPOJO instance) throws IOException {
        int serializedSize_repeated_UninterpretedOptionPOJO_uninterpretedOptions_tag_999 = 0;
        List<UninterpretedOptionPOJO> valueUninterpretedOptions = null;
        if(!CodedConstant.isNull(instance.uninterpretedOptions)) {
            valueUninterpretedOptions = instance.uninterpretedOptions;
        }
        if(!CodedConstant.isNull(instance.uninterpretedOptions)) {
            serializedSize_repeated_UninterpretedOptionPOJO_uninterpretedOptions_tag_999 = CodedConstant.computeListSize(999, valueUninterpretedOptions
                , FieldType.OBJECT, false, ProtobufProxy.OUTPUT_PATH.get());
        }
        int memorizedSerializedSize = -1;
        memorizedSerializedSize = serializedSize_repeated_UninterpretedOptionPOJO_uninterpretedOptions_tag_999;
        return memorizedSerializedSize;
    }

    /**
     * Writes only the list; writeToList is given field 999 and FieldType.OBJECT, while decode
     * expects each element as a separate tag-7994 record.
     */
    @Override
    public void writeTo(MethodOptionsPOJO instance, CodedOutputStream output) throws IOException {
        List<UninterpretedOptionPOJO> valueUninterpretedOptions = null;
        if(!CodedConstant.isNull(instance.uninterpretedOptions)) {
            valueUninterpretedOptions = instance.uninterpretedOptions;
        }
        
        if(valueUninterpretedOptions != null) {
            CodedConstant.writeToList(output, 999, FieldType.OBJECT, valueUninterpretedOptions);
        }
        
    }

    /**
     * Same loop as decode, on a stream whose limit the caller may have pushed; reading ends at the
     * first 0 tag.
     */
    @Override
    public MethodOptionsPOJO readFrom(CodedInputStream input) throws IOException {
        MethodOptionsPOJO instance = new MethodOptionsPOJO();
        try {
            boolean done = false;
            while(!done) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    case 7994: {
                        Codec<UninterpretedOptionPOJO> targetCodec = ProtobufProxy.create(
                            UninterpretedOptionPOJO.class
                            , false
                            , ProtobufProxy.OUTPUT_PATH.get()
                        );
                        int length = input.readRawVarint32();
                        int limit = input.pushLimit(length);
                        UninterpretedOptionPOJO resultvalueUninterpretedOptions = targetCodec.readFrom(input);
                        input.checkLastTagWas(0);
                        input.popLimit(limit);
                        if(instance.uninterpretedOptions == null) {
                            instance.uninterpretedOptions = new ArrayList<UninterpretedOptionPOJO>();
                        }
                        instance.uninterpretedOptions.add(resultvalueUninterpretedOptions);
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
     * Fills the descriptor field on the first call and returns it unchanged on later calls.
     */
    @Override
    public Descriptors.Descriptor getDescriptor() throws IOException {
        if(this.descriptor != null) {
            return this.descriptor;
        }
        this.descriptor = CodedConstant.getDescriptor(MethodOptionsPOJO.class);
        return this.descriptor;
    }
    
}
