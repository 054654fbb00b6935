/*
 * Converts ServiceOptionsPOJO to and from the protobuf wire format using two fields: deprecated as
 * bool field 33 and uninterpretedOption as repeated message field 999 holding
 * UninterpretedOptionPOJO entries. encode adds up the byte cost of both present fields by the same
 * rules as size, allocates an array of that exact length and fills it through writeTo. decode and
 * readFrom share one tag switch that sets the bool or appends a nested option read by a codec from
 * ProtobufProxy. Any change to one field's handling has to be made in size, encode, writeTo and
 * both read loops together. getDescriptor keeps its result in the descriptor field.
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

public class ServiceOptionsPOJO$$JProtoBufClass implements Codec<ServiceOptionsPOJO> {
    /**
     * Starts null and is filled by the first getDescriptor call on this codec instance.
     */
    private Descriptors.Descriptor descriptor;

    /**
     * {@inheritDoc}
     * @throws java.io.IOException
     */
    public byte[] encode( com.baidu.bjf.remoting.protobuf.descriptor.ServiceOptionsPOJO message ) throws IOException {
        int size = 0;
        Boolean deprecated_get = null;
        if ( ! CodedConstant.isNull(message.deprecated) ) {
            deprecated_get = message.deprecated;
        }
        // Example: field 33 gives tag 33 << 3 = 264, which needs a 2-byte varint, plus 1 byte for
        // the bool, so a present flag costs 3 bytes.
        if (!(CodedConstant.isNull(message.deprecated))) {
                    size += CodedOutputStream.computeBoolSize(
                            33,
                            deprecated_get
                            );
                                }
        List<com.baidu.bjf.remoting.protobuf.descriptor.UninterpretedOptionPOJO> uninterpretedOption_get = null;
        if ( ! CodedConstant.isNull(message.uninterpretedOption) ) {
            uninterpretedOption_get = message.uninterpretedOption;
        }
        // Field 999's tag, 7994, also needs a 2-byte varint, and computeListSize adds that cost
        // for every list entry.
        if (!(CodedConstant.isNull(message.uninterpretedOption))) {
                size += CodedConstant.computeListSize(
                    999,
                    uninterpretedOption_get,
                    FieldType.OBJECT, false,
                    new java.io.File("D:/develop/projects/github/devuser/jprotobuf/v3/target/temp")
                   ,false)
                ;
                    }
        // writeTo must fill exactly this many bytes; if it writes more, CodedOutputStream throws
        // an IOException because the array has no room.
        byte[] result = new byte[size];
        CodedOutputStream output = CodedOutputStream.newInstance(result);
        this.writeTo(message, output);
        return result;
    }

    /**
     * {@inheritDoc}
     * @throws java.io.IOException
     */
    public com.baidu.bjf.remoting.protobuf.descriptor.ServiceOptionsPOJO decode( byte[] bb) throws IOException {
        CodedInputStream input = CodedInputStream.newInstance(bb, 0, bb.length);

        com.baidu.bjf.remoting.protobuf.descriptor.ServiceOptionsPOJO result = new com.baidu.bjf.remoting.protobuf.descriptor.ServiceOptionsPOJO();
        int tag = 0;
        try {
            for(boolean done = false; !done;){
                
                // A zero tag means the buffer is exhausted, so the loop stops.
                if((tag = input.readTag()) == 0){
                    break;
                }
                
                switch(tag){
                    // 264 is field 33 with wire type 0 (33 << 3 | 0), a varint holding the bool.
                    case 264: {

                            // A repeated occurrence overwrites the earlier value, so the last flag
                            // in the input wins.
                            result.deprecated = (input.readBool());
                    
                    
                        break;
                    }

                    // 7994 is field 999 with wire type 2 (999 << 3 = 7992, plus 2), a
                    // length-prefixed nested message.
                    case 7994: {

    Codec<com.baidu.bjf.remoting.protobuf.descriptor.UninterpretedOptionPOJO> result_uninterpretedOption_coder = ProtobufProxy.create(com.baidu.bjf.remoting.protobuf.descriptor.UninterpretedOptionPOJO.class, false, new java.io.File("D:/develop/projects/github/devuser/jprotobuf/v3/target/temp"));
        // The length prefix is turned into a temporary limit, so the nested readFrom reads only
        // this entry's bytes and returns at its end.
        final int length=input.readRawVarint32();
        final int oldLimit=input.pushLimit(length);   	
        
                            
        // The list is built only when the first entry arrives, so input without field 999 leaves
        // it null.
        if(result.uninterpretedOption==null){
            result.uninterpretedOption=new ArrayList<com.baidu.bjf.remoting.protobuf.descriptor.UninterpretedOptionPOJO>();
        }
        result.uninterpretedOption.add(result_uninterpretedOption_coder.readFrom(input));
        // This confirms the nested read stopped at the limit and not on an end-group tag, then the
        // outer limit is put back before the loop reads the next tag.
        input.checkLastTagWas(0);
        input.popLimit(oldLimit);
        
    
    
                        break;
                    }


                    default: {
                        // Tags other than 264 and 7994 are skipped according to their wire type,
                        // so unrecognised fields do not stop the decode.
                        input.skipField(tag);
                    }
                }
            } // end of for(;;)

        } catch (InvalidProtocolBufferException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        }

        return result;
    }

    /**
     * {@inheritDoc}
     * 
     * @throws java.io.IOException
     */
    public int size(com.baidu.bjf.remoting.protobuf.descriptor.ServiceOptionsPOJO message) throws IOException {
        // Must match encode's count field by field, since both describe what writeTo will produce.
        int size = 0;

        Boolean deprecated_get = null;
        if ( ! CodedConstant.isNull(message.deprecated) ) {
            deprecated_get = message.deprecated;
        }
                            if(!(CodedConstant.isNull(message.deprecated))) {
            size += CodedOutputStream.computeBoolSize(
                    33,
                    deprecated_get
                    );
                }
        List<com.baidu.bjf.remoting.protobuf.descriptor.UninterpretedOptionPOJO> uninterpretedOption_get = null;
        if ( ! CodedConstant.isNull(message.uninterpretedOption) ) {
            uninterpretedOption_get = message.uninterpretedOption;
        }
        if(!(CodedConstant.isNull(message.uninterpretedOption))) {
            size += CodedConstant.computeListSize(
                999,
                uninterpretedOption_get,
                FieldType.OBJECT, false,
                new java.io.File("D:/develop/projects/github/devuser/jprotobuf/v3/target/temp")
               ,false)
            ;
        }
        // Example: a set deprecated flag and no options gives 3.
        return size;
    }

    /**
     * {@inheritDoc}
     * 
     * @throws java.io.IOException
     */
    public void writeTo(com.baidu.bjf.remoting.protobuf.descriptor.ServiceOptionsPOJO message, CodedOutputStream output)
            throws IOException {
        Boolean deprecated_get = null;
        if ( ! CodedConstant.isNull(message.deprecated) ) {
            deprecated_get = message.deprecated;
        }
        List<com.baidu.bjf.remoting.protobuf.descriptor.UninterpretedOptionPOJO> uninterpretedOption_get = null;
        if ( ! CodedConstant.isNull(message.uninterpretedOption) ) {
            uninterpretedOption_get = message.uninterpretedOption;
        }

            // Field 33 is written before field 999; the switch in decode accepts either order, so
            // this order is not required for reading back.
            if(deprecated_get!= null) {
            output.writeBool(33, deprecated_get);
        }
                if(uninterpretedOption_get!= null) {
            // Each option is written as its own field-999 entry; a null list writes nothing.
            CodedConstant.writeToList(output, 999, FieldType.OBJECT, uninterpretedOption_get, false);
        }
            }

    /**
     * {@inheritDoc}
     * 
     * @throws java.io.IOException
     */
    public com.baidu.bjf.remoting.protobuf.descriptor.ServiceOptionsPOJO readFrom(CodedInputStream input) throws IOException {
        // Works like decode but on a stream supplied by the caller, returning when that stream's
        // current limit is reached, as nested reads elsewhere in this package rely on.
        com.baidu.bjf.remoting.protobuf.descriptor.ServiceOptionsPOJO result = new com.baidu.bjf.remoting.protobuf.descriptor.ServiceOptionsPOJO();
        int tag = 0;
        try {
            for(boolean done = false; !done;){
                
                if((tag = input.readTag()) == 0){
                    break;
                }
                
                switch(tag){
                    case 264: {

                            result.deprecated = (input.readBool());
                    
                    
                        break;
                    }

                    case 7994: {

    Codec<com.baidu.bjf.remoting.protobuf.descriptor.UninterpretedOptionPOJO> result_uninterpretedOption_coder = ProtobufProxy.create(com.baidu.bjf.remoting.protobuf.descriptor.UninterpretedOptionPOJO.class, false, new java.io.File("D:/develop/projects/github/devuser/jprotobuf/v3/target/temp"));
        final int length=input.readRawVarint32();
        final int oldLimit=input.pushLimit(length);   	
        
                            
        if(result.uninterpretedOption==null){
            result.uninterpretedOption=new ArrayList<com.baidu.bjf.remoting.protobuf.descriptor.UninterpretedOptionPOJO>();
        }
        result.uninterpretedOption.add(result_uninterpretedOption_coder.readFrom(input));
        input.checkLastTagWas(0);
        input.popLimit(oldLimit);
        
    
    
                        break;
                    }


                    default: {
                        input.skipField(tag);
                    }
                }
            } // end of for(;;)

        } catch (InvalidProtocolBufferException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        }
        return result;
    }

    /**
     * {@inheritDoc}
     * 
     * @throws java.io.IOException
     */
    public Descriptors.Descriptor getDescriptor() throws IOException {
        // Later calls return the cached descriptor; the first builds it through
        // CodedConstant.getDescriptor.
        if(descriptor != null){
            return descriptor;
        }

        descriptor = CodedConstant.getDescriptor(ServiceOptionsPOJO.class);
        return descriptor;
    }
}
