/*
 * Converts a ServiceDescriptorProtoPOJO to and from the protobuf wire format. Field 1 is the name
 * string, and fields 2 and 3 are repeated nested method and options messages. encode asks size for
 * the exact byte count, allocates that array and lets writeTo fill it, so both methods must handle
 * the same fields in the same way. decode and readFrom run the same tag-dispatch loop and hand
 * each nested message to a codec from ProtobufProxy inside a length limit. getDescriptor builds
 * the schema descriptor once and keeps it in the descriptor field.
 */
package com.baidu.bjf.remoting.protobuf.descriptor;

import com.baidu.bjf.remoting.protobuf.Codec;
import com.baidu.bjf.remoting.protobuf.FieldType;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The Class proto bean for class {@link  com.baidu.bjf.remoting.protobuf.descriptor.ServiceDescriptorProtoPOJO}.
 */
public class ServiceDescriptorProtoPOJO$$JProtoBufClass implements
		com.baidu.bjf.remoting.protobuf.Codec<com.baidu.bjf.remoting.protobuf.descriptor.ServiceDescriptorProtoPOJO> {
	
	/**
	 * Cached result of getDescriptor; stays null until the first call.
	 */
	private Descriptors.Descriptor descriptor;

	@Override
	public byte[] encode(com.baidu.bjf.remoting.protobuf.descriptor.ServiceDescriptorProtoPOJO message)
			throws IOException {
		// The array is exactly size bytes, so writeTo must produce precisely that many for the
		// result to hold the whole message with no trailing zero bytes.
		int size = this.size(message);
		byte[] result = new byte[size];
		CodedOutputStream output = CodedOutputStream.newInstance(result);
		this.writeTo(message, output);
		return result;
	}

	@Override
	public com.baidu.bjf.remoting.protobuf.descriptor.ServiceDescriptorProtoPOJO decode(byte[] bb) throws IOException {
		// Reads the whole array. decode repeats readFrom's loop rather than calling it, so any
		// change to field handling has to be made in both.
		CodedInputStream input = CodedInputStream.newInstance(bb, 0, bb.length);
		com.baidu.bjf.remoting.protobuf.descriptor.ServiceDescriptorProtoPOJO message = 
			new com.baidu.bjf.remoting.protobuf.descriptor.ServiceDescriptorProtoPOJO();
		try {
			boolean done = false;
			while (!done) {
				int tag = input.readTag();
				switch (tag) {
					// readTag returns 0 at end of input, which ends the message; fields absent
					// from the input keep their defaults.
					case 0 :
						done = true;
						return message;
					// Tag 10 is field 1 with wire type 2 (1 << 3 | 2), the length-prefixed UTF-8
					// name; a repeated occurrence overwrites the earlier value.
					case 10 : 
						message.name = input.readString();
						break;
					// Tag 18 is field 2 with wire type 2: one nested method message per
					// occurrence, each appended to methods in the order read.
					case 18 : {
						Codec<com.baidu.bjf.remoting.protobuf.descriptor.MethodDescriptorProtoPOJO> subCodec = 
								com.baidu.bjf.remoting.protobuf.ProtobufProxy.create(com.baidu.bjf.remoting.protobuf.descriptor.MethodDescriptorProtoPOJO.class, false
							, new File("D:/develop/projects/github/devuser/jprotobuf/v3/target/temp"));
						int length = input.readRawVarint32();
                        // The limit confines the nested codec to the declared length, so its own
                        // loop sees end of input (tag 0) at the message boundary instead of
                        // reading on into outer fields.
                        final int oldLimit = input.pushLimit(length);
						// The list is created only when the first element arrives, so input
						// without field 2 leaves methods null.
						if(message.methods == null) {
							message.methods = new ArrayList<com.baidu.bjf.remoting.protobuf.descriptor.MethodDescriptorProtoPOJO>();
						}
						message.methods.add(subCodec.readFrom(input));
						// Confirms the nested read stopped at the limit's end marker and throws
						// InvalidProtocolBufferException otherwise; popLimit then restores the
						// outer bound.
						input.checkLastTagWas(0);
			            // Continue to parse data until limit.
			            input.popLimit(oldLimit);
						break;
					}
					// Tag 26 is field 3 with wire type 2, handled like field 2 but collected into
					// options.
					case 26 : {
						Codec<com.baidu.bjf.remoting.protobuf.descriptor.ServiceOptionsPOJO> subCodec = 
								com.baidu.bjf.remoting.protobuf.ProtobufProxy.create(com.baidu.bjf.remoting.protobuf.descriptor.ServiceOptionsPOJO.class, false
							, new File("D:/develop/projects/github/devuser/jprotobuf/v3/target/temp"));
						int length = input.readRawVarint32();
                        final int oldLimit = input.pushLimit(length);
						if(message.options == null) {
							message.options = new ArrayList<com.baidu.bjf.remoting.protobuf.descriptor.ServiceOptionsPOJO>();
						}
						message.options.add(subCodec.readFrom(input));
						input.checkLastTagWas(0);
			            // Continue to parse data until limit.
			            input.popLimit(oldLimit);
						break;
					}
					default :
						// Any other tag is skipped, including fields 1 to 3 arriving with a
						// different wire type, so the remaining fields still decode.
						input.skipField(tag);
						break;
				}
			}
		} catch (InvalidProtocolBufferException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		}
		return message;
	}

	@Override
	public int size(com.baidu.bjf.remoting.protobuf.descriptor.ServiceDescriptorProtoPOJO message)
			throws IOException {
		int size = 0;
		ByteString fieldValue1 = null;
		// The UTF-8 bytes are built here so the count matches what writeTo emits; for name "ab"
		// the field costs 1 tag byte, 1 length byte and 2 data bytes, 4 in all.
		if(!com.baidu.bjf.remoting.protobuf.CodedConstant.isNull(message.name)) {
			fieldValue1 = com.google.protobuf.ByteString.copyFromUtf8(message.name);
		}
		if(!com.baidu.bjf.remoting.protobuf.CodedConstant.isNull(message.name)) {
			int fieldSize1 = 0;
			fieldSize1 =  
				  CodedOutputStream.computeBytesSize(1, fieldValue1);
			size += fieldSize1;
		}
		java.util.List<com.baidu.bjf.remoting.protobuf.descriptor.MethodDescriptorProtoPOJO> fieldValue2 = null;
		if(!com.baidu.bjf.remoting.protobuf.CodedConstant.isNull(message.methods)) {
			fieldValue2 = message.methods;
		}
		if(!com.baidu.bjf.remoting.protobuf.CodedConstant.isNull(message.methods)) {
			int fieldSize2 = 0;
			java.io.File tempDir2 = new java.io.File("D:/develop/projects/github/devuser/jprotobuf/v3/target/temp"); 
			// computeListSize sizes the repeated field as nested objects, using the same field
			// number and FieldType.OBJECT as the writeToList call in writeTo so both agree byte
			// for byte.
			fieldSize2 = 
				 com.baidu.bjf.remoting.protobuf.CodedConstant.computeListSize(2, fieldValue2, FieldType.OBJECT, false, tempDir2, false);
			size += fieldSize2;
		}
		java.util.List<com.baidu.bjf.remoting.protobuf.descriptor.ServiceOptionsPOJO> fieldValue3 = null;
		if(!com.baidu.bjf.remoting.protobuf.CodedConstant.isNull(message.options)) {
			fieldValue3 = message.options;
		}
		if(!com.baidu.bjf.remoting.protobuf.CodedConstant.isNull(message.options)) {
			int fieldSize3 = 0;
			java.io.File tempDir3 = new java.io.File("D:/develop/projects/github/devuser/jprotobuf/v3/target/temp"); 
			// Same sizing as field 2, for the options list under field 3.
			fieldSize3 = 
				 com.baidu.bjf.remoting.protobuf.CodedConstant.computeListSize(3, fieldValue3, FieldType.OBJECT, false, tempDir3, false);
			size += fieldSize3;
		}
		return size;
	}

	@Override
	public void writeTo(com.baidu.bjf.remoting.protobuf.descriptor.ServiceDescriptorProtoPOJO message,
			CodedOutputStream output) throws IOException {
		ByteString fieldValue1 = null;
		if(!com.baidu.bjf.remoting.protobuf.CodedConstant.isNull(message.name)) {
			fieldValue1 = com.google.protobuf.ByteString.copyFromUtf8(message.name);
		}
		java.util.List<com.baidu.bjf.remoting.protobuf.descriptor.MethodDescriptorProtoPOJO> fieldValue2 = null;
		if(!com.baidu.bjf.remoting.protobuf.CodedConstant.isNull(message.methods)) {
			fieldValue2 = message.methods;
		}
		java.util.List<com.baidu.bjf.remoting.protobuf.descriptor.ServiceOptionsPOJO> fieldValue3 = null;
		if(!com.baidu.bjf.remoting.protobuf.CodedConstant.isNull(message.options)) {
			fieldValue3 = message.options;
		}
		// Fields are written in number order 1, 2, 3; values rejected by CodedConstant.isNull stay
		// null and are left out, matching their zero contribution in size.
		if(fieldValue1 != null) {
			output.writeBytes(1, fieldValue1);
		}
		if(fieldValue2 != null) {
			com.baidu.bjf.remoting.protobuf.CodedConstant.writeToList(output, 2, FieldType.OBJECT, fieldValue2, false);
		}
		if(fieldValue3 != null) {
			com.baidu.bjf.remoting.protobuf.CodedConstant.writeToList(output, 3, FieldType.OBJECT, fieldValue3, false);
		}
	}

	@Override
	public com.baidu.bjf.remoting.protobuf.descriptor.ServiceDescriptorProtoPOJO readFrom(CodedInputStream input)
			throws IOException {
		// Same loop as decode, but reading from a stream whose limit the caller may already have
		// set, which is how an instance of this message nested in another is parsed.
		com.baidu.bjf.remoting.protobuf.descriptor.ServiceDescriptorProtoPOJO message = 
			new com.baidu.bjf.remoting.protobuf.descriptor.ServiceDescriptorProtoPOJO();
		try {
			boolean done = false;
			while (!done) {
				int tag = input.readTag();
				switch (tag) {
					case 0 :
						done = true;
						return message;
					case 10 : 
						message.name = input.readString();
						break;
					case 18 : {
						Codec<com.baidu.bjf.remoting.protobuf.descriptor.MethodDescriptorProtoPOJO> subCodec = 
								com.baidu.bjf.remoting.protobuf.ProtobufProxy.create(com.baidu.bjf.remoting.protobuf.descriptor.MethodDescriptorProtoPOJO.class, false
							, new File("D:/develop/projects/github/devuser/jprotobuf/v3/target/temp"));
						int length = input.readRawVarint32();
                        final int oldLimit = input.pushLimit(length);
						if(message.methods == null) {
							message.methods = new ArrayList<com.baidu.bjf.remoting.protobuf.descriptor.MethodDescriptorProtoPOJO>();
						}
						message.methods.add(subCodec.readFrom(input));
						input.checkLastTagWas(0);
			            // Continue to parse data until limit.
			            input.popLimit(oldLimit);
						break;
					}
					case 26 : {
						Codec<com.baidu.bjf.remoting.protobuf.descriptor.ServiceOptionsPOJO> subCodec = 
								com.baidu.bjf.remoting.protobuf.ProtobufProxy.create(com.baidu.bjf.remoting.protobuf.descriptor.ServiceOptionsPOJO.class, false
							, new File("D:/develop/projects/github/devuser/jprotobuf/v3/target/temp"));
						int length = input.readRawVarint32();
                        final int oldLimit = input.pushLimit(length);
						if(message.options == null) {
							message.options = new ArrayList<com.baidu.bjf.remoting.protobuf.descriptor.ServiceOptionsPOJO>();
						}
						message.options.add(subCodec.readFrom(input));
						input.checkLastTagWas(0);
			            // Continue to parse data until limit.
			            input.popLimit(oldLimit);
						break;
					}
					default :
						input.skipField(tag);
						break;
				}
			}
		} catch (InvalidProtocolBufferException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		}
		return message;
	}

	@Override
	public Descriptors.Descriptor getDescriptor() throws IOException {
		// The first call builds the descriptor from the ServiceDescriptorProtoPOJO class through
		// CodedConstant; later calls return the stored one.
		if(descriptor != null) {
			return descriptor;
		}
		this.descriptor = com.baidu.bjf.remoting.protobuf.CodedConstant.getDescriptor(com.baidu.bjf.remoting.protobuf.descriptor.ServiceDescriptorProtoPOJO.class);
		return this.descriptor;
	}

}
