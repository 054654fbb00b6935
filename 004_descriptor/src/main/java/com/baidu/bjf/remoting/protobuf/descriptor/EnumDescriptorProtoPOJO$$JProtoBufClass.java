/*
 * Encodes and decodes EnumDescriptorProtoPOJO in protobuf wire format. It maps name to string
 * field 1, values to repeated message field 2 and options to repeated message field 3. encode
 * sizes the message with the same per-field rules as size, allocates an array of exactly that
 * length and fills it through writeTo. decode and readFrom share one tag loop, the first over a
 * byte array and the second over a caller's stream. Nested elements are read by codecs obtained
 * from ProtobufProxy.create, and getDescriptor caches its result in the only instance field.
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

public class EnumDescriptorProtoPOJO$$JProtoBufClass implements Codec<EnumDescriptorProtoPOJO> {

    /**
     * Null until the first getDescriptor call, which fills it; every later call on this instance
     * returns the stored value.
     */
    private Descriptors.Descriptor descriptor;

    @Override
    public byte[] encode(EnumDescriptorProtoPOJO message) throws IOException
    {
        // The byte count is built field by field with the same presence tests that writeTo
        // applies, so the array allocated below matches exactly what writeTo emits. A field
        // counted here but not written, or written but not counted, would break that match.
        int size = 0;
        
        ByteString t_name = null;
        if(!CodedConstant.isNull(message.name)){
            // The string is converted to UTF-8 once so that computeBytesSize counts encoded bytes
            // rather than chars. For example, "RED" costs 1 tag byte + 1 length byte + 3 data
            // bytes = 5.
            t_name = ByteString.copyFromUtf8(message.name);
        }
        if(!CodedConstant.isNull(message.name)){
                size += CodedOutputStream.computeBytesSize(1, t_name);
        }
        List<EnumValueDescriptorProtoPOJO> t_values = null;
        if(!CodedConstant.isNull(message.values)){
            t_values = message.values;
        }
        if(!CodedConstant.isNull(message.values)){
                // Sizing every element of field 2 is delegated to CodedConstant.computeListSize; a
                // list for which isNull holds adds nothing.
                size += CodedConstant.computeListSize(2, t_values, FieldType.OBJECT, false, new File("D:/develop/projects/github/devuser/jprotobuf/v3/target/temp"), false);
        }
        List<EnumOptionsPOJO> t_options = null;
        if(!CodedConstant.isNull(message.options)){
            t_options = message.options;
        }
        if(!CodedConstant.isNull(message.options)){
                size += CodedConstant.computeListSize(3, t_options, FieldType.OBJECT, false, new File("D:/develop/projects/github/devuser/jprotobuf/v3/target/temp"), false);
        }
        // A CodedOutputStream over a fixed array writes in place and throws if writeTo produces
        // more than size bytes.
        byte[] resultByte = new byte[size];
        CodedOutputStream output = CodedOutputStream.newInstance(resultByte);
        writeTo(message, output);
        return resultByte;
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public EnumDescriptorProtoPOJO decode(byte[] data) throws IOException
    {
        // The stream spans the whole array; readTag returns 0 at its end, and that is the only
        // exit from the loop below.
        CodedInputStream input = CodedInputStream.newInstance(data,0,data.length);
        EnumDescriptorProtoPOJO message = new EnumDescriptorProtoPOJO();
        
        try {
            boolean done = false;
            Codec messageCodec = null;
            while (!done) {
                // A tag combines field number and wire type as (field << 3) | type, which is how
                // the case labels below are derived.
                int tag = input.readTag();
                if(tag == 0){
                    break;
                }
                switch (tag) {
                
                // Tag 10 = field 1 with length-delimited wire type 2 (1 << 3 | 2); if name appears
                // twice, the last value read wins.
                case 10: {
                    message.name = input.readString();
                    break;
                }
                // Tag 18 = field 2, wire type 2 (2 << 3 | 2). Each occurrence carries one
                // length-prefixed EnumValueDescriptorProtoPOJO, appended to values in wire order.
                case 18: {
                    messageCodec = ProtobufProxy.create(EnumValueDescriptorProtoPOJO.class, false, new File("D:/develop/projects/github/devuser/jprotobuf/v3/target/temp"));
                    
                    // The varint length bounds the nested read. With length 7, pushLimit lets the
                    // nested readFrom see only the next 7 bytes, so its readTag returns 0 there
                    // instead of running into this message's later fields.
                    int length = input.readRawVarint32();
                    final int oldLimit = input.pushLimit(length);                    
                    // The list is created only when the first element arrives, so a message
                    // without field 2 decodes with values left null.
                    if(message.values == null){
                       message.values = new ArrayList<EnumValueDescriptorProtoPOJO>(); 
                    }
                    message.values.add((EnumValueDescriptorProtoPOJO) messageCodec.readFrom(input));
                    // Confirms the nested reader stopped at the limit (tag 0) and not on an
                    // end-group tag. popLimit then restores the outer bound so the loop continues
                    // with the outer fields.
                    input.checkLastTagWas(0);
                    input.popLimit(oldLimit);
                    break;
                }
                // Tag 26 = field 3, wire type 2, decoded the same way into the options list.
                case 26: {
                    messageCodec = ProtobufProxy.create(EnumOptionsPOJO.class, false, new File("D:/develop/projects/github/devuser/jprotobuf/v3/target/temp"));
                    
                    int length = input.readRawVarint32();
                    final int oldLimit = input.pushLimit(length);                    
                    if(message.options == null){
                       message.options = new ArrayList<EnumOptionsPOJO>(); 
                    }
                    message.options.add((EnumOptionsPOJO) messageCodec.readFrom(input));
                    input.checkLastTagWas(0);
                    input.popLimit(oldLimit);
                    break;
                }
                default:
                    // Unknown tags are skipped according to their wire type, so input carrying
                    // extra fields still decodes.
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
    public int size(EnumDescriptorProtoPOJO message) throws IOException
    {
        // Uses the same per-field rules as encode but allocates nothing; the result is the number
        // of bytes writeTo emits for this message.
        int size = 0;
        
        ByteString t_name = null;
        if(!CodedConstant.isNull(message.name)){
            t_name = ByteString.copyFromUtf8(message.name);
        }
        if(!CodedConstant.isNull(message.name)){
                size += CodedOutputStream.computeBytesSize(1, t_name);
        }
        List<EnumValueDescriptorProtoPOJO> t_values = null;
        if(!CodedConstant.isNull(message.values)){
            t_values = message.values;
        }
        if(!CodedConstant.isNull(message.values)){
                size += CodedConstant.computeListSize(2, t_values, FieldType.OBJECT, false, new File("D:/develop/projects/github/devuser/jprotobuf/v3/target/temp"), false);
        }
        List<EnumOptionsPOJO> t_options = null;
        if(!CodedConstant.isNull(message.options)){
            t_options = message.options;
        }
        if(!CodedConstant.isNull(message.options)){
                size += CodedConstant.computeListSize(3, t_options, FieldType.OBJECT, false, new File("D:/develop/projects/github/devuser/jprotobuf/v3/target/temp"), false);
        }
        
        return size;
    }

    @Override
    public void writeTo(EnumDescriptorProtoPOJO message, CodedOutputStream output) throws IOException
    {
        // All values are resolved before any write, then emitted in ascending field order 1, 2, 3.
        // A field for which isNull holds is left off the wire entirely.
        ByteString t_name = null;
        if(!CodedConstant.isNull(message.name)){
            t_name = ByteString.copyFromUtf8(message.name);
        }
        List<EnumValueDescriptorProtoPOJO> t_values = null;
        if(!CodedConstant.isNull(message.values)){
            t_values = message.values;        }
        List<EnumOptionsPOJO> t_options = null;
        if(!CodedConstant.isNull(message.options)){
            t_options = message.options;        }
        if(t_name != null){
            output.writeBytes(1, t_name);
        }
        if(t_values != null){
                // Elements of field 2 are written by CodedConstant.writeToList with the OBJECT
                // field type.
                CodedConstant.writeToList(output,2, FieldType.OBJECT, t_values, false);
        }
        if(t_options != null){
                CodedConstant.writeToList(output,3, FieldType.OBJECT, t_options, false);
        }
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public EnumDescriptorProtoPOJO readFrom(CodedInputStream input) throws IOException
    {
        // Runs the same tag loop as decode but over a caller's stream. A limit pushed by the
        // caller makes readTag return 0 at the end of this message.
        EnumDescriptorProtoPOJO message = new EnumDescriptorProtoPOJO();
        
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
                case 18: {
                    messageCodec = ProtobufProxy.create(EnumValueDescriptorProtoPOJO.class, false, new File("D:/develop/projects/github/devuser/jprotobuf/v3/target/temp"));
                    
                    int length = input.readRawVarint32();
                    final int oldLimit = input.pushLimit(length);                    
                    if(message.values == null){
                       message.values = new ArrayList<EnumValueDescriptorProtoPOJO>(); 
                    }
                    message.values.add((EnumValueDescriptorProtoPOJO) messageCodec.readFrom(input));
                    input.checkLastTagWas(0);
                    input.popLimit(oldLimit);
                    break;
                }
                case 26: {
                    messageCodec = ProtobufProxy.create(EnumOptionsPOJO.class, false, new File("D:/develop/projects/github/devuser/jprotobuf/v3/target/temp"));
                    
                    int length = input.readRawVarint32();
                    final int oldLimit = input.pushLimit(length);                    
                    if(message.options == null){
                       message.options = new ArrayList<EnumOptionsPOJO>(); 
                    }
                    message.options.add((EnumOptionsPOJO) messageCodec.readFrom(input));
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
        // Only the first call asks CodedConstant.getDescriptor to build the descriptor for
        // EnumDescriptorProtoPOJO; later calls return the stored one.
        if (descriptor != null) {
            return descriptor;
        }
        descriptor = CodedConstant.getDescriptor(EnumDescriptorProtoPOJO.class);
        return descriptor;
    }
    
    
}
