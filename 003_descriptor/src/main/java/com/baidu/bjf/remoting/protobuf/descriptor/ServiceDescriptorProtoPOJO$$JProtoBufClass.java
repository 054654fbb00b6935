/*
 * Converts ServiceDescriptorProtoPOJO objects to and from the protobuf wire format: a string name
 * as field 1, a repeated list of MethodDescriptorProtoPOJO as field 2 and a repeated list of
 * ServiceOptionsPOJO as field 3. encode adds the three field sizes, allocates exactly that many
 * bytes and lets writeTo fill them, while size returns the same sum alone, so sizing and writing
 * must agree field by field. decode and readFrom share one tag loop that reads the name directly
 * and hands each list element to a codec from ProtobufProxy inside a pushed length limit.
 * getDescriptor caches its result in the class's only field.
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
import java.util.ArrayList;
import java.util.List;

/**
 * The only field is the cached descriptor, so one instance can handle any number of messages.
 */
public class ServiceDescriptorProtoPOJO$$JProtoBufClass implements Codec<ServiceDescriptorProtoPOJO> {

    private Descriptors.Descriptor descriptor;

    @Override
    public byte[] encode(ServiceDescriptorProtoPOJO instance) throws IOException {
        // computeBytesSize adds the one-byte tag, the length varint and the UTF-8 bytes, so a name
        // of "Echo" contributes 1 + 1 + 4 = 6 bytes; a name for which isNull holds contributes 0.
        int serializedSize_optional_string_name_tag_1 = 0;
        ByteString byteStringvalueName = null;
        if(!CodedConstant.isNull(instance.name)) {
            byteStringvalueName = ByteString.copyFromUtf8(instance.name);
        }
        if(!CodedConstant.isNull(instance.name)) {
            serializedSize_optional_string_name_tag_1 += CodedOutputStream.computeBytesSize(1, byteStringvalueName);
        }
        // computeListSize sizes the whole methods list under field 2; the result must match what
        // writeToList writes for the same list in writeTo.
        int serializedSize_repeated_MethodDescriptorProtoPOJO_methods_tag_2 = 0;
        List<MethodDescriptorProtoPOJO> valueMethods = null;
        if(!CodedConstant.isNull(instance.methods)) {
            valueMethods = instance.methods;
        }
        if(!CodedConstant.isNull(instance.methods)) {
            serializedSize_repeated_MethodDescriptorProtoPOJO_methods_tag_2 = CodedConstant.computeListSize(2, valueMethods
                , FieldType.OBJECT, false, ProtobufProxy.OUTPUT_PATH.get());
        }
        // Options are a List here, so they are sized with computeListSize like the methods rather
        // than as a single nested object.
        int serializedSize_repeated_ServiceOptionsPOJO_options_tag_3 = 0;
        List<ServiceOptionsPOJO> valueOptions = null;
        if(!CodedConstant.isNull(instance.options)) {
            valueOptions = instance.options;
        }
        if(!CodedConstant.isNull(instance.options)) {
            serializedSize_repeated_ServiceOptionsPOJO_options_tag_3 = CodedConstant.computeListSize(3, valueOptions
                , FieldType.OBJECT, false, ProtobufProxy.OUTPUT_PATH.get());
        }
        int memorizedSerializedSize = -1;
        // With a 6-byte name and lists sizing to 20 and 0 bytes, the array is 26 bytes long.
        memorizedSerializedSize = serializedSize_optional_string_name_tag_1 + serializedSize_repeated_MethodDescriptorProtoPOJO_methods_tag_2 + serializedSize_repeated_ServiceOptionsPOJO_options_tag_3;
        byte[] result = new byte[memorizedSerializedSize];
        // A protobuf CodedOutputStream over a fixed array throws once it is full, so a total
        // smaller than what writeTo produces shows up as an exception.
        CodedOutputStream output = CodedOutputStream.newInstance(result);
        writeTo(instance, output);
        return result;
    }

    /**
     * Parses a whole byte array until readTag returns 0 at its end; an empty array gives a fresh
     * instance with nothing assigned by the loop.
     */
    @Override
    public ServiceDescriptorProtoPOJO decode(byte[] bb) throws IOException {
        CodedInputStream input = CodedInputStream.newInstance(bb, 0, bb.length);
        ServiceDescriptorProtoPOJO instance = new ServiceDescriptorProtoPOJO();
        try {
            boolean done = false;
            while(!done) {
                // With wire type 2 in the low three bits, field 1 arrives as tag 10, field 2 as 18
                // and field 3 as 26.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    case 10: {
                        // A second name field overwrites the first, so the last one read wins.
                        instance.name = input.readString();
                        break;
                    }
                    case 18: {
                        // Each occurrence of field 2 is one MethodDescriptorProtoPOJO, decoded by
                        // a codec requested from ProtobufProxy each time.
                        Codec<MethodDescriptorProtoPOJO> targetCodec = ProtobufProxy.create(
                            MethodDescriptorProtoPOJO.class
                            , false
                            , ProtobufProxy.OUTPUT_PATH.get()
                        );
                        // The element is length-prefixed. pushLimit makes the inner readFrom see a
                        // 0 tag at the element's end, checkLastTagWas(0) throws if it stopped
                        // elsewhere, and popLimit restores the enclosing limit.
                        int length = input.readRawVarint32();
                        int limit = input.pushLimit(length);
                        MethodDescriptorProtoPOJO resultvalueMethods = targetCodec.readFrom(input);
                        input.checkLastTagWas(0);
                        input.popLimit(limit);
                        // The list is created on the first element, so with no field-2 entries
                        // methods stays as the constructor left it; elements are appended in wire
                        // order.
                        if(instance.methods == null) {
                            instance.methods = new ArrayList<MethodDescriptorProtoPOJO>();
                        }
                        instance.methods.add(resultvalueMethods);
                        break;
                    }
                    case 26: {
                        // Field 3 is handled like field 2, but each element is a
                        // ServiceOptionsPOJO added to the options list.
                        Codec<ServiceOptionsPOJO> targetCodec = ProtobufProxy.create(
                            ServiceOptionsPOJO.class
                            , false
                            , ProtobufProxy.OUTPUT_PATH.get()
                        );
                        int length = input.readRawVarint32();
                        int limit = input.pushLimit(length);
                        ServiceOptionsPOJO resultvalueOptions = targetCodec.readFrom(input);
                        input.checkLastTagWas(0);
                        input.popLimit(limit);
                        if(instance.options == null) {
                            instance.options = new ArrayList<ServiceOptionsPOJO>();
                        }
                        instance.options.add(resultvalueOptions);
                        break;
                    }
                    default: {
                        // Tags for other fields, or these fields with another wire type, are
                        // skipped without error.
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
     * Returns the same total encode allocates, computed by the same steps; a change to any field's
     * sizing here must be made in encode and writeTo too.
     */
    @Override
    public int size(ServiceDescriptorProtoPOJO instance) throws IOException {
        int serializedSize_optional_string_name_tag_1 = 0;
        ByteString byteStringvalueName = null;
        if(!CodedConstant.isNull(instance.name)) {
            byteStringvalueName = ByteString.copyFromUtf8(instance.name);
        }
        if(!CodedConstant.isNull(instance.name)) {
            serializedSize_optional_string_name_tag_1 += CodedOutputStream.computeBytesSize(1, byteStringvalueName);
        }
        int serializedSize_repeated_MethodDescriptorProtoPOJO_methods_tag_2 = 0;
        List<MethodDescriptorProtoPOJO> valueMethods = null;
        if(!CodedConstant.isNull(instance.methods)) {
            valueMethods = instance.methods;
        }
        if(!CodedConstant.isNull(instance.methods)) {
            serializedSize_repeated_MethodDescriptorProtoPOJO_methods_tag_2 = CodedConstant.computeListSize(2, valueMethods
                , FieldType.OBJECT, false, ProtobufProxy.OUTPUT_PATH.get());
        }
        int serializedSize_repeated_ServiceOptionsPOJO_options_tag_3 = 0;
        List<ServiceOptionsPOJO> valueOptions = null;
        if(!CodedConstant.isNull(instance.options)) {
            valueOptions = instance.options;
        }
        if(!CodedConstant.isNull(instance.options)) {
            serializedSize_repeated_ServiceOptionsPOJO_options_tag_3 = CodedConstant.computeListSize(3, valueOptions
                , FieldType.OBJECT, false, ProtobufProxy.OUTPUT_PATH.get());
        }
        int memorizedSerializedSize = -1;
        memorizedSerializedSize = serializedSize_optional_string_name_tag_1 + serializedSize_repeated_MethodDescriptorProtoPOJO_methods_tag_2 + serializedSize_repeated_ServiceOptionsPOJO_options_tag_3;
        return memorizedSerializedSize;
    }

    /**
     * Writes fields in ascending order (name, then methods, then options) to the caller's stream,
     * with no length prefix and no flush.
     */
    @Override
    public void writeTo(ServiceDescriptorProtoPOJO instance, CodedOutputStream output) throws IOException {
        ByteString byteStringvalueName = null;
        if(!CodedConstant.isNull(instance.name)) {
            byteStringvalueName = ByteString.copyFromUtf8(instance.name);
        }
        List<MethodDescriptorProtoPOJO> valueMethods = null;
        if(!CodedConstant.isNull(instance.methods)) {
            valueMethods = instance.methods;
        }
        List<ServiceOptionsPOJO> valueOptions = null;
        if(!CodedConstant.isNull(instance.options)) {
            valueOptions = instance.options;
        }
        
        // writeBytes uses wire type 2, the same as a protobuf string, so readString in decode
        // reads the name back.
        if (byteStringvalueName != null) {
            output.writeBytes(1, byteStringvalueName);
        }
        
        // Each list is written only when isNull did not hold for it, the same condition under
        // which it was counted in size.
        if(valueMethods != null) {
            CodedConstant.writeToList(output, 2, FieldType.OBJECT, valueMethods);
        }
        
        if(valueOptions != null) {
            CodedConstant.writeToList(output, 3, FieldType.OBJECT, valueOptions);
        }
        
    }

    /**
     * Same tag loop as decode on a caller-supplied stream; it returns at the first 0 tag, which
     * may be the end of a limit the caller pushed.
     */
    @Override
    public ServiceDescriptorProtoPOJO readFrom(CodedInputStream input) throws IOException {
        ServiceDescriptorProtoPOJO instance = new ServiceDescriptorProtoPOJO();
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
                        Codec<MethodDescriptorProtoPOJO> targetCodec = ProtobufProxy.create(
                            MethodDescriptorProtoPOJO.class
                            , false
                            , ProtobufProxy.OUTPUT_PATH.get()
                        );
                        int length = input.readRawVarint32();
                        int limit = input.pushLimit(length);
                        MethodDescriptorProtoPOJO resultvalueMethods = targetCodec.readFrom(input);
                        input.checkLastTagWas(0);
                        input.popLimit(limit);
                        if(instance.methods == null) {
                            instance.methods = new ArrayList<MethodDescriptorProtoPOJO>();
                        }
                        instance.methods.add(resultvalueMethods);
                        break;
                    }
                    case 26: {
                        Codec<ServiceOptionsPOJO> targetCodec = ProtobufProxy.create(
                            ServiceOptionsPOJO.class
                            , false
                            , ProtobufProxy.OUTPUT_PATH.get()
                        );
                        int length = input.readRawVarint32();
                        int limit = input.pushLimit(length);
                        ServiceOptionsPOJO resultvalueOptions = targetCodec.readFrom(input);
                        input.checkLastTagWas(0);
                        input.popLimit(limit);
                        if(instance.options == null) {
                            instance.options = new ArrayList<ServiceOptionsPOJO>();
                        }
                        instance.options.add(resultvalueOptions);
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
     * Computes the descriptor through CodedConstant.getDescriptor on the first call and returns
     * the stored object afterwards.
     */
    @Override
    public Descriptors.Descriptor getDescriptor() throws IOException {
        if(this.descriptor != null) {
            return this.descriptor;
        }
        this.descriptor = CodedConstant.getDescriptor(ServiceDescriptorProtoPOJO.class);
        return this.descriptor;
    }
    
}
