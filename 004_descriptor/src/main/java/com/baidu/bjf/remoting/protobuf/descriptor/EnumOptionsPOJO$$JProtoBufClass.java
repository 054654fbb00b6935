/*
 * Encodes and decodes EnumOptionsPOJO in protobuf wire format. allowAlias is bool field 2,
 * deprecated is bool field 3 and uninterpretedOptions is repeated message field 999. encode totals
 * the field sizes, allocates exactly that many bytes and delegates the writing to writeTo, which
 * must emit the same fields the sizing counted. decode reads a whole byte array and readFrom reads
 * from a stream, both through the same tag switch. UninterpretedOptionPOJO elements go through a
 * codec from ProtobufProxy.create, and getDescriptor fills its field once and returns it
 * afterwards.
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EnumOptionsPOJO$$JProtoBufClass implements Codec<EnumOptionsPOJO> {

    /**
     * Null until the first getDescriptor call; after that it holds the descriptor returned to
     * every caller of this instance.
     */
    private Descriptors.Descriptor descriptor;

    @Override
    public byte[] encode(EnumOptionsPOJO message) throws IOException
    {
        // Each present bool costs 2 bytes (1 tag byte + 1 value byte), so with both flags set and
        // no options the total is 4.
        int size = 0;
        
        Boolean t_allowAlias = null;
        if(!CodedConstant.isNull(message.allowAlias)){
            t_allowAlias = message.allowAlias;
        }
        if(!CodedConstant.isNull(message.allowAlias)){
                size += CodedOutputStream.computeBoolSize(2, t_allowAlias);
        }
        Boolean t_deprecated = null;
        if(!CodedConstant.isNull(message.deprecated)){
            t_deprecated = message.deprecated;
        }
        if(!CodedConstant.isNull(message.deprecated)){
                size += CodedOutputStream.computeBoolSize(3, t_deprecated);
        }
        List<UninterpretedOptionPOJO> t_uninterpretedOptions = null;
        if(!CodedConstant.isNull(message.uninterpretedOptions)){
            t_uninterpretedOptions = message.uninterpretedOptions;
        }
        if(!CodedConstant.isNull(message.uninterpretedOptions)){
                // Field 999's tag is 999 << 3 | 2 = 7994, which exceeds 127 and so takes 2 bytes
                // as a varint. Sizing the whole list is delegated to
                // CodedConstant.computeListSize.
                size += CodedConstant.computeListSize(999, t_uninterpretedOptions, FieldType.OBJECT, false, new File("D:/develop/projects/github/devuser/jprotobuf/v3/target/temp"), false);
        }
        // The array is exactly size bytes, and CodedOutputStream throws if writeTo runs past it.
        byte[] resultByte = new byte[size];
        CodedOutputStream output = CodedOutputStream.newInstance(resultByte);
        writeTo(message, output);
        return resultByte;
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public EnumOptionsPOJO decode(byte[] data) throws IOException
    {
        // The stream covers the full array; readTag returns 0 at its end, and that ends the loop.
        CodedInputStream input = CodedInputStream.newInstance(data,0,data.length);
        EnumOptionsPOJO message = new EnumOptionsPOJO();
        
        try {
            boolean done = false;
            Codec messageCodec = null;
            while (!done) {
                int tag = input.readTag();
                if(tag == 0){
                    break;
                }
                switch (tag) {
                
                // Tag 16 = field 2 with varint wire type 0 (2 << 3 | 0).
                case 16: {
                    message.allowAlias = input.readBool();
                    break;
                }
                // Tag 24 = field 3 with varint wire type 0 (3 << 3 | 0).
                case 24: {
                    message.deprecated = input.readBool();
                    break;
                }
                // Tag 7994 = field 999, wire type 2 (999 << 3 | 2). Each occurrence appends one
                // UninterpretedOptionPOJO, and a new codec is requested from ProtobufProxy.create
                // every time.
                case 7994: {
                    messageCodec = ProtobufProxy.create(UninterpretedOptionPOJO.class, false, new File("D:/develop/projects/github/devuser/jprotobuf/v3/target/temp"));
                    
                    // The length prefix becomes a temporary limit, so the nested readFrom sees 0
                    // as its next tag exactly where the element ends.
                    int length = input.readRawVarint32();
                    final int oldLimit = input.pushLimit(length);                    
                    // The list is created lazily, so a message with no field 999 leaves
                    // uninterpretedOptions null.
                    if(message.uninterpretedOptions == null){
                       message.uninterpretedOptions = new ArrayList<UninterpretedOptionPOJO>(); 
                    }
                    message.uninterpretedOptions.add((UninterpretedOptionPOJO) messageCodec.readFrom(input));
                    // Checks that the element ended at the limit rather than on an end-group tag,
                    // then restores the outer limit before reading the next outer field.
                    input.checkLastTagWas(0);
                    input.popLimit(oldLimit);
                    break;
                }
                default:
                    // Fields other than 2, 3 and 999 are skipped by wire type instead of failing
                    // the decode.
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
    public int size(EnumOptionsPOJO message) throws IOException
    {
        // Uses the same per-field tests and sizes as encode; the result is the byte count writeTo
        // produces for this message.
        int size = 0;
        
        Boolean t_allowAlias = null;
        if(!CodedConstant.isNull(message.allowAlias)){
            t_allowAlias = message.allowAlias;
        }
        if(!CodedConstant.isNull(message.allowAlias)){
                size += CodedOutputStream.computeBoolSize(2, t_allowAlias);
        }
        Boolean t_deprecated = null;
        if(!CodedConstant.isNull(message.deprecated)){
            t_deprecated = message.deprecated;
        }
        if(!CodedConstant.isNull(message.deprecated)){
                size += CodedOutputStream.computeBoolSize(3, t_deprecated);
        }
        List<UninterpretedOptionPOJO> t_uninterpretedOptions = null;
        if(!CodedConstant.isNull(message.uninterpretedOptions)){
            t_uninterpretedOptions = message.uninterpretedOptions;
        }
        if(!CodedConstant.isNull(message.uninterpretedOptions)){
                size += CodedConstant.computeListSize(999, t_uninterpretedOptions, FieldType.OBJECT, false, new File("D:/develop/projects/github/devuser/jprotobuf/v3/target/temp"), false);
        }
        
        return size;
    }

    @Override
    public void writeTo(EnumOptionsPOJO message, CodedOutputStream output) throws IOException
    {
        // Values are gathered first and written in field order 2, 3, 999. A field for which isNull
        // holds is not written.
        Boolean t_allowAlias = null;
        if(!CodedConstant.isNull(message.allowAlias)){
            t_allowAlias = message.allowAlias;        }
        Boolean t_deprecated = null;
        if(!CodedConstant.isNull(message.deprecated)){
            t_deprecated = message.deprecated;        }
        List<UninterpretedOptionPOJO> t_uninterpretedOptions = null;
        if(!CodedConstant.isNull(message.uninterpretedOptions)){
            t_uninterpretedOptions = message.uninterpretedOptions;        }
        if(t_allowAlias != null){
            output.writeBool(2, t_allowAlias);
        }
        if(t_deprecated != null){
            output.writeBool(3, t_deprecated);
        }
        if(t_uninterpretedOptions != null){
                CodedConstant.writeToList(output,999, FieldType.OBJECT, t_uninterpretedOptions, false);
        }
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public EnumOptionsPOJO readFrom(CodedInputStream input) throws IOException
    {
        // Runs the same switch as decode on a caller's stream; a limit pushed by the caller makes
        // readTag return 0 at this message's end.
        EnumOptionsPOJO message = new EnumOptionsPOJO();
        
        try {
            boolean done = false;
            Codec messageCodec = null;
            while (!done) {
                int tag = input.readTag();
                if(tag == 0){
                    break;
                }
                switch (tag) {
                
                case 16: {
                    message.allowAlias = input.readBool();
                    break;
                }
                case 24: {
                    message.deprecated = input.readBool();
                    break;
                }
                case 7994: {
                    messageCodec = ProtobufProxy.create(UninterpretedOptionPOJO.class, false, new File("D:/develop/projects/github/devuser/jprotobuf/v3/target/temp"));
                    
                    int length = input.readRawVarint32();
                    final int oldLimit = input.pushLimit(length);                    
                    if(message.uninterpretedOptions == null){
                       message.uninterpretedOptions = new ArrayList<UninterpretedOptionPOJO>(); 
                    }
                    message.uninterpretedOptions.add((UninterpretedOptionPOJO) messageCodec.readFrom(input));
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
        // The first call builds the descriptor for EnumOptionsPOJO through
        // CodedConstant.getDescriptor; later calls return the stored value.
        if (descriptor != null) {
            return descriptor;
        }
        descriptor = CodedConstant.getDescriptor(EnumOptionsPOJO.class);
        return descriptor;
    }
    
    
}
