/*
 * Encodes and decodes EnumValueDescriptorProtoPOJO in protobuf wire format. name is UTF-8 string
 * field 1, number is int32 field 2, and options is repeated message field 3 holding
 * EnumValueOptionsPOJO. encode and size apply identical per-field sizing, and encode writes
 * through writeTo into an array of exactly that size. decode (over a byte array) and readFrom
 * (over a stream) run the same tag switch and set a field only when its tag appears. getDescriptor
 * caches the result of CodedConstant.getDescriptor in the one instance field.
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EnumValueDescriptorProtoPOJO$$JProtoBufClass implements Codec<EnumValueDescriptorProtoPOJO> {

    /**
     * Starts null and is filled on the first getDescriptor call, then reused on every later call.
     */
    private Descriptors.Descriptor descriptor;

    @Override
    public byte[] encode(EnumValueDescriptorProtoPOJO message) throws IOException
    {
        int size = 0;
        
        ByteString t_name = null;
        if(!CodedConstant.isNull(message.name)){
            // Converting to UTF-8 first makes the size count bytes, not chars. For example, "A"
            // costs 1 tag byte + 1 length byte + 1 data byte = 3.
            t_name = ByteString.copyFromUtf8(message.name);
        }
        if(!CodedConstant.isNull(message.name)){
                size += CodedOutputStream.computeBytesSize(1, t_name);
        }
        Integer t_number = null;
        if(!CodedConstant.isNull(message.number)){
            t_number = message.number;
        }
        if(!CodedConstant.isNull(message.number)){
                // int32 sizing: number 1 takes 1 tag byte + 1 varint byte = 2. A negative value is
                // sign-extended to a 10-byte varint, so -1 takes 11.
                size += CodedOutputStream.computeInt32Size(2, t_number);
        }
        List<EnumValueOptionsPOJO> t_options = null;
        if(!CodedConstant.isNull(message.options)){
            t_options = message.options;
        }
        if(!CodedConstant.isNull(message.options)){
                size += CodedConstant.computeListSize(3, t_options, FieldType.OBJECT, false, new File("D:/develop/projects/github/devuser/jprotobuf/v3/target/temp"), false);
        }
        // The array is sized exactly to the total, and CodedOutputStream throws if writeTo tries
        // to emit more.
        byte[] resultByte = new byte[size];
        CodedOutputStream output = CodedOutputStream.newInstance(resultByte);
        writeTo(message, output);
        return resultByte;
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public EnumValueDescriptorProtoPOJO decode(byte[] data) throws IOException
    {
        // readTag returns 0 once the array is exhausted, and that is the only way out of the loop.
        CodedInputStream input = CodedInputStream.newInstance(data,0,data.length);
        EnumValueDescriptorProtoPOJO message = new EnumValueDescriptorProtoPOJO();
        
        try {
            boolean done = false;
            Codec messageCodec = null;
            while (!done) {
                int tag = input.readTag();
                if(tag == 0){
                    break;
                }
                switch (tag) {
                
                // Tag 10 = field 1, wire type 2 (1 << 3 | 2); a later occurrence overwrites an
                // earlier one.
                case 10: {
                    message.name = input.readString();
                    break;
                }
                // Tag 16 = field 2, varint wire type 0. readInt32 undoes the sign extension, so
                // the 10-byte encoding of -1 reads back as -1.
                case 16: {
                    message.number = input.readInt32();
                    break;
                }
                // Tag 26 = field 3, wire type 2. Each occurrence is one length-prefixed
                // EnumValueOptionsPOJO, appended in wire order.
                case 26: {
                    messageCodec = ProtobufProxy.create(EnumValueOptionsPOJO.class, false, new File("D:/develop/projects/github/devuser/jprotobuf/v3/target/temp"));
                    
                    // The length prefix caps the nested read. With length 4, the nested readFrom
                    // sees only 4 bytes and gets tag 0 at their end instead of consuming outer
                    // fields.
                    int length = input.readRawVarint32();
                    final int oldLimit = input.pushLimit(length);                    
                    // The list is created only on the first element, so a message without field 3
                    // keeps options null.
                    if(message.options == null){
                       message.options = new ArrayList<EnumValueOptionsPOJO>(); 
                    }
                    message.options.add((EnumValueOptionsPOJO) messageCodec.readFrom(input));
                    // Checks that the element ended at the limit (tag 0), then restores the outer
                    // limit so the loop resumes on this message's own fields.
                    input.checkLastTagWas(0);
                    input.popLimit(oldLimit);
                    break;
                }
                default:
                    // Unrecognised tags are skipped by wire type, so extra fields in the input do
                    // not stop decoding.
                    input.skipField(tag);
                }
            }
        }catch(InvalidProtocolBufferException e){
            throw e;
        }catch(IOException e){
            throw e;
        }
        return message;
    }
    
    @Override
    public int size(EnumValueDescriptorProtoPOJO message) throws IOException
    {
        // Mirrors encode's sizing without allocating; the result is the byte length writeTo emits
        // for this message.
        int size = 0;
        
        ByteString t_name = null;
        if(!CodedConstant.isNull(message.name)){
            t_name = ByteString.copyFromUtf8(message.name);
        }
        if(!CodedConstant.isNull(message.name)){
                size += CodedOutputStream.computeBytesSize(1, t_name);
        }
        Integer t_number = null;
        if(!CodedConstant.isNull(message.number)){
            t_number = message.number;
        }
        if(!CodedConstant.isNull(message.number)){
                size += CodedOutputStream.computeInt32Size(2, t_number);
        }
        List<EnumValueOptionsPOJO> t_options = null;
        if(!CodedConstant.isNull(message.options)){
            t_options = message.options;
        }
        if(!CodedConstant.isNull(message.options)){
                size += CodedConstant.computeListSize(3, t_options, FieldType.OBJECT, false, new File("D:/develop/projects/github/devuser/jprotobuf/v3/target/temp"), false);
        }
        
        return size;
    }

    @Override
    public void writeTo(EnumValueDescriptorProtoPOJO message, CodedOutputStream output) throws IOException
    {
        // All values are resolved before writing, then emitted in order 1, 2, 3; fields for which
        // isNull holds are omitted.
        ByteString t_name = null;
        if(!CodedConstant.isNull(message.name)){
            t_name = ByteString.copyFromUtf8(message.name);
        }
        Integer t_number = null;
        if(!CodedConstant.isNull(message.number)){
            t_number = message.number;        }
        List<EnumValueOptionsPOJO> t_options = null;
        if(!CodedConstant.isNull(message.options)){
            t_options = message.options;        }
        if(t_name != null){
            output.writeBytes(1, t_name);
        }
        if(t_number != null){
            output.writeInt32(2, t_number);
        }
        if(t_options != null){
                CodedConstant.writeToList(output,3, FieldType.OBJECT, t_options, false);
        }
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public EnumValueDescriptorProtoPOJO readFrom(CodedInputStream input) throws IOException
    {
        // Runs the same tag switch as decode but on a caller's stream; a limit pushed by the
        // caller ends it with tag 0.
        EnumValueDescriptorProtoPOJO message = new EnumValueDescriptorProtoPOJO();
        
        try {
            boolean done = false;
            Codec messageCodec = null;
            while (!done) {
                int tag = input.readTag();
                if(tag == 0){
                    break;
                }
                switch (tag) {
                
                case 10: {
                    message.name = input.readString();
                    break;
                }
                case 16: {
                    message.number = input.readInt32();
                    break;
                }
                case 26: {
                    messageCodec = ProtobufProxy.create(EnumValueOptionsPOJO.class, false, new File("D:/develop/projects/github/devuser/jprotobuf/v3/target/temp"));
                    
                    int length = input.readRawVarint32();
                    final int oldLimit = input.pushLimit(length);                    
                    if(message.options == null){
                       message.options = new ArrayList<EnumValueOptionsPOJO>(); 
                    }
                    message.options.add((EnumValueOptionsPOJO) messageCodec.readFrom(input));
                    input.checkLastTagWas(0);
                    input.popLimit(oldLimit);
                    break;
                }
                default:
                    input.skipField(tag);
                }
            }
        }catch(InvalidProtocolBufferException e){
            throw e;
        }catch(IOException e){
            throw e;
        }
        return message;
    }

    @Override
    public Descriptors.Descriptor getDescriptor() throws IOException {
        // Returns the stored descriptor; only the first call asks CodedConstant.getDescriptor to
        // build it for EnumValueDescriptorProtoPOJO.
        if (descriptor != null) {
            return descriptor;
        }
        descriptor = CodedConstant.getDescriptor(EnumValueDescriptorProtoPOJO.class);
        return descriptor;
    }
    
    
}
