/*
 * Converts NamePartPOJO to and from the protobuf wire format, where its files list is carried as
 * repeated field 1 and each entry is a length-delimited FileDescriptorProtoPOJO. encode counts
 * bytes by the same rule as size, allocates an array of exactly that length and fills it through
 * writeTo. decode and readFrom run the same tag loop, and each nested entry is read by a codec
 * obtained from ProtobufProxy. The counting in encode and size must stay in step with what writeTo
 * emits. getDescriptor keeps its result in the descriptor field.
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

public class NamePartPOJO$$JProtoBufClass implements Codec<NamePartPOJO> {
    /**
     * Null until getDescriptor first runs on this instance; after that, later calls reuse it.
     */
    private Descriptors.Descriptor descriptor;

    /**
     * {@inheritDoc}
     * @throws java.io.IOException
     */
    public byte[] encode( com.baidu.bjf.remoting.protobuf.descriptor.NamePartPOJO message ) throws IOException {
        int size = 0;
        List<com.baidu.bjf.remoting.protobuf.descriptor.FileDescriptorProtoPOJO> files_get = null;
        if ( ! CodedConstant.isNull(message.files) ) {
            files_get = message.files;
        }
        // Bytes are counted only when CodedConstant.isNull does not report the list as absent;
        // otherwise size stays 0 and encode returns an empty array.
        if (!(CodedConstant.isNull(message.files))) {
                size += CodedConstant.computeListSize(
                    1,
                    files_get,
                    FieldType.OBJECT, false,
                    new java.io.File("D:/develop/projects/github/devuser/jprotobuf/v3/target/temp")
                   ,false)
                ;
                    }
        // The array holds exactly size bytes, so writeTo must emit exactly the counted amount;
        // writing more makes CodedOutputStream throw its out-of-space IOException.
        byte[] result = new byte[size];
        CodedOutputStream output = CodedOutputStream.newInstance(result);
        this.writeTo(message, output);
        return result;
    }

    /**
     * {@inheritDoc}
     * @throws java.io.IOException
     */
    public com.baidu.bjf.remoting.protobuf.descriptor.NamePartPOJO decode( byte[] bb) throws IOException {
        CodedInputStream input = CodedInputStream.newInstance(bb, 0, bb.length);

        com.baidu.bjf.remoting.protobuf.descriptor.NamePartPOJO result = new com.baidu.bjf.remoting.protobuf.descriptor.NamePartPOJO();
        int tag = 0;
        try {
            for(boolean done = false; !done;){
                
                // readTag returns 0 at the end of the buffer, which ends the loop.
                if((tag = input.readTag()) == 0){
                    break;
                }
                
                switch(tag){
                    // Tag 10 is field 1 with wire type 2 (1 << 3 | 2 = 10), a length-delimited
                    // nested message; each occurrence appends one list element.
                    case 10: {

    Codec<com.baidu.bjf.remoting.protobuf.descriptor.FileDescriptorProtoPOJO> result_files_coder = ProtobufProxy.create(com.baidu.bjf.remoting.protobuf.descriptor.FileDescriptorProtoPOJO.class, false, new java.io.File("D:/develop/projects/github/devuser/jprotobuf/v3/target/temp"));
        // The varint length bounds the entry, and pushLimit makes the inner readFrom see end of
        // input after that many bytes, so it cannot consume the fields that follow.
        final int length=input.readRawVarint32();
        final int oldLimit=input.pushLimit(length);   	
        
                            
        // The list is created on first use, so input with no tag 10 leaves files null rather than
        // empty.
        if(result.files==null){
            result.files=new ArrayList<com.baidu.bjf.remoting.protobuf.descriptor.FileDescriptorProtoPOJO>();
        }
        result.files.add(result_files_coder.readFrom(input));
        // The inner read must have ended at the limit (last tag 0), not on an end-group tag;
        // popLimit then restores the outer bound for the remaining fields.
        input.checkLastTagWas(0);
        input.popLimit(oldLimit);
        
    
    
                        break;
                    }


                    default: {
                        // Fields other than 1 are skipped by wire type instead of failing the
                        // decode.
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
    public int size(com.baidu.bjf.remoting.protobuf.descriptor.NamePartPOJO message) throws IOException {
        int size = 0;

        List<com.baidu.bjf.remoting.protobuf.descriptor.FileDescriptorProtoPOJO> files_get = null;
        if ( ! CodedConstant.isNull(message.files) ) {
            files_get = message.files;
        }
        if(!(CodedConstant.isNull(message.files))) {
            size += CodedConstant.computeListSize(
                1,
                files_get,
                FieldType.OBJECT, false,
                new java.io.File("D:/develop/projects/github/devuser/jprotobuf/v3/target/temp")
               ,false)
            ;
        }
        // Same count that encode allocates, so callers can size this message without writing it.
        return size;
    }

    /**
     * {@inheritDoc}
     * 
     * @throws java.io.IOException
     */
    public void writeTo(com.baidu.bjf.remoting.protobuf.descriptor.NamePartPOJO message, CodedOutputStream output)
            throws IOException {
        List<com.baidu.bjf.remoting.protobuf.descriptor.FileDescriptorProtoPOJO> files_get = null;
        if ( ! CodedConstant.isNull(message.files) ) {
            files_get = message.files;
        }

                // writeToList writes each entry under field 1; a null list writes nothing.
                if(files_get!= null) {
            CodedConstant.writeToList(output, 1, FieldType.OBJECT, files_get, false);
        }
            }

    /**
     * {@inheritDoc}
     * 
     * @throws java.io.IOException
     */
    public com.baidu.bjf.remoting.protobuf.descriptor.NamePartPOJO readFrom(CodedInputStream input) throws IOException {
        // Same loop as decode, but on a stream the caller owns, so it can run under a limit the
        // caller pushed and returns when that limit is reached.
        com.baidu.bjf.remoting.protobuf.descriptor.NamePartPOJO result = new com.baidu.bjf.remoting.protobuf.descriptor.NamePartPOJO();
        int tag = 0;
        try {
            for(boolean done = false; !done;){
                
                if((tag = input.readTag()) == 0){
                    break;
                }
                
                switch(tag){
                    case 10: {

    Codec<com.baidu.bjf.remoting.protobuf.descriptor.FileDescriptorProtoPOJO> result_files_coder = ProtobufProxy.create(com.baidu.bjf.remoting.protobuf.descriptor.FileDescriptorProtoPOJO.class, false, new java.io.File("D:/develop/projects/github/devuser/jprotobuf/v3/target/temp"));
        final int length=input.readRawVarint32();
        final int oldLimit=input.pushLimit(length);   	
        
                            
        if(result.files==null){
            result.files=new ArrayList<com.baidu.bjf.remoting.protobuf.descriptor.FileDescriptorProtoPOJO>();
        }
        result.files.add(result_files_coder.readFrom(input));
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
        // After the first call the cached descriptor is returned without asking CodedConstant
        // again.
        if(descriptor != null){
            return descriptor;
        }

        descriptor = CodedConstant.getDescriptor(NamePartPOJO.class);
        return descriptor;
    }
}
