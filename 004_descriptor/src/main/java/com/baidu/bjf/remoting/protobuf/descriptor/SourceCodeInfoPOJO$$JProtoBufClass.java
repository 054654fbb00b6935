/*
 * Converts SourceCodeInfoPOJO to and from the protobuf wire format, where its locations list is
 * carried as repeated field 1 and each element is a length-delimited LocationPOJO. encode counts
 * bytes by the same rule as size, allocates that many bytes and fills them through writeTo. decode
 * and readFrom loop over tags and append each nested location read by a codec from ProtobufProxy.
 * getDescriptor keeps its result in the descriptor field.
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

public class SourceCodeInfoPOJO$$JProtoBufClass implements Codec<SourceCodeInfoPOJO> {
    /**
     * Remains null until getDescriptor first runs, then is reused by later calls.
     */
    private Descriptors.Descriptor descriptor;

    /**
     * {@inheritDoc}
     * @throws java.io.IOException
     */
    public byte[] encode( com.baidu.bjf.remoting.protobuf.descriptor.SourceCodeInfoPOJO message ) throws IOException {
        int size = 0;
        List<com.baidu.bjf.remoting.protobuf.descriptor.LocationPOJO> locations_get = null;
        if ( ! CodedConstant.isNull(message.locations) ) {
            locations_get = message.locations;
        }
        // An absent list, as judged by CodedConstant.isNull, adds nothing, so the encoded result
        // is zero bytes long.
        if (!(CodedConstant.isNull(message.locations))) {
                size += CodedConstant.computeListSize(
                    1,
                    locations_get,
                    FieldType.OBJECT, false,
                    new java.io.File("D:/develop/projects/github/devuser/jprotobuf/v3/target/temp")
                   ,false)
                ;
                    }
        // Fixed-size buffer: the byte count above and writeTo's output must agree, or the write
        // overflows with an IOException or leaves zero bytes at the end.
        byte[] result = new byte[size];
        CodedOutputStream output = CodedOutputStream.newInstance(result);
        this.writeTo(message, output);
        return result;
    }

    /**
     * {@inheritDoc}
     * @throws java.io.IOException
     */
    public com.baidu.bjf.remoting.protobuf.descriptor.SourceCodeInfoPOJO decode( byte[] bb) throws IOException {
        CodedInputStream input = CodedInputStream.newInstance(bb, 0, bb.length);

        com.baidu.bjf.remoting.protobuf.descriptor.SourceCodeInfoPOJO result = new com.baidu.bjf.remoting.protobuf.descriptor.SourceCodeInfoPOJO();
        int tag = 0;
        try {
            for(boolean done = false; !done;){
                
                // When the buffer has no bytes left, readTag yields 0 and the loop exits.
                if((tag = input.readTag()) == 0){
                    break;
                }
                
                switch(tag){
                    // 10 is field 1 combined with wire type 2 (1 << 3 | 2), the length-delimited
                    // form each location entry uses.
                    case 10: {

    Codec<com.baidu.bjf.remoting.protobuf.descriptor.LocationPOJO> result_locations_coder = ProtobufProxy.create(com.baidu.bjf.remoting.protobuf.descriptor.LocationPOJO.class, false, new java.io.File("D:/develop/projects/github/devuser/jprotobuf/v3/target/temp"));
        // The length read here becomes a limit, so the LocationPOJO codec sees end of input once
        // it reaches the end of this one entry.
        final int length=input.readRawVarint32();
        final int oldLimit=input.pushLimit(length);   	
        
                            
        // Created only when the first location arrives; input with no tag 10 leaves locations
        // null.
        if(result.locations==null){
            result.locations=new ArrayList<com.baidu.bjf.remoting.protobuf.descriptor.LocationPOJO>();
        }
        result.locations.add(result_locations_coder.readFrom(input));
        // The nested read must have ended on the limit with tag 0; popLimit then restores the
        // enclosing bound so sibling fields are read normally.
        input.checkLastTagWas(0);
        input.popLimit(oldLimit);
        
    
    
                        break;
                    }


                    default: {
                        // Any other tag is skipped by its wire type and does not become an error.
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
    public int size(com.baidu.bjf.remoting.protobuf.descriptor.SourceCodeInfoPOJO message) throws IOException {
        int size = 0;

        List<com.baidu.bjf.remoting.protobuf.descriptor.LocationPOJO> locations_get = null;
        if ( ! CodedConstant.isNull(message.locations) ) {
            locations_get = message.locations;
        }
        if(!(CodedConstant.isNull(message.locations))) {
            size += CodedConstant.computeListSize(
                1,
                locations_get,
                FieldType.OBJECT, false,
                new java.io.File("D:/develop/projects/github/devuser/jprotobuf/v3/target/temp")
               ,false)
            ;
        }
        // Gives the same figure encode uses for its array, without writing anything.
        return size;
    }

    /**
     * {@inheritDoc}
     * 
     * @throws java.io.IOException
     */
    public void writeTo(com.baidu.bjf.remoting.protobuf.descriptor.SourceCodeInfoPOJO message, CodedOutputStream output)
            throws IOException {
        List<com.baidu.bjf.remoting.protobuf.descriptor.LocationPOJO> locations_get = null;
        if ( ! CodedConstant.isNull(message.locations) ) {
            locations_get = message.locations;
        }

                // Each location is written as a separate field-1 entry by writeToList; nothing is
                // emitted for a null list.
                if(locations_get!= null) {
            CodedConstant.writeToList(output, 1, FieldType.OBJECT, locations_get, false);
        }
            }

    /**
     * {@inheritDoc}
     * 
     * @throws java.io.IOException
     */
    public com.baidu.bjf.remoting.protobuf.descriptor.SourceCodeInfoPOJO readFrom(CodedInputStream input) throws IOException {
        // Same logic as decode but against a caller's stream, stopping at whatever limit the
        // caller has pushed, which lets this type be read as a nested entry.
        com.baidu.bjf.remoting.protobuf.descriptor.SourceCodeInfoPOJO result = new com.baidu.bjf.remoting.protobuf.descriptor.SourceCodeInfoPOJO();
        int tag = 0;
        try {
            for(boolean done = false; !done;){
                
                if((tag = input.readTag()) == 0){
                    break;
                }
                
                switch(tag){
                    case 10: {

    Codec<com.baidu.bjf.remoting.protobuf.descriptor.LocationPOJO> result_locations_coder = ProtobufProxy.create(com.baidu.bjf.remoting.protobuf.descriptor.LocationPOJO.class, false, new java.io.File("D:/develop/projects/github/devuser/jprotobuf/v3/target/temp"));
        final int length=input.readRawVarint32();
        final int oldLimit=input.pushLimit(length);   	
        
                            
        if(result.locations==null){
            result.locations=new ArrayList<com.baidu.bjf.remoting.protobuf.descriptor.LocationPOJO>();
        }
        result.locations.add(result_locations_coder.readFrom(input));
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
        // Only the first call reaches CodedConstant.getDescriptor; later ones return the stored
        // value.
        if(descriptor != null){
            return descriptor;
        }

        descriptor = CodedConstant.getDescriptor(SourceCodeInfoPOJO.class);
        return descriptor;
    }
}
