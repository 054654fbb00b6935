/*
 * Converts an EnumValueDescriptorProtoPOJO to and from protobuf wire bytes. The name is UTF-8
 * field 1, number is int32 field 2, and options is repeated message field 3 holding
 * EnumValueOptionsPOJO. encode and size compute the same total of tag-plus-value sizes over the
 * fields that pass isNull, and encode then fills an exact-length array through writeTo. decode and
 * readFrom share one tag loop, and readFrom is the entry point when another codec reads this
 * message as a nested element. getDescriptor caches its result in the only instance field.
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

public class EnumValueDescriptorProtoPOJO$$JProtoBufClass
  implements Codec<EnumValueDescriptorProtoPOJO>
{
  private Descriptors.Descriptor descriptor;
  
  public byte[] encode(EnumValueDescriptorProtoPOJO pojo)
    throws IOException
  {
    // Byte total that must equal what writeTo produces; encode allocates exactly this many bytes.
    int i = 0;
    ByteString nameBytes = null;
    if (!CodedConstant.isNull(pojo.name)) {
      // The name is sized as UTF-8 bytes, not chars; "aé" is three bytes plus a one-byte length
      // prefix and a one-byte tag.
      nameBytes = ByteString.copyFromUtf8(pojo.name);
    }
    if (!CodedConstant.isNull(pojo.name)) {
      i += CodedOutputStream.computeBytesSize(1, nameBytes);
    }
    Integer number = null;
    if (!CodedConstant.isNull(pojo.number)) {
      number = pojo.number;
    }
    if (!CodedConstant.isNull(pojo.number)) {
      // computeInt32Size sign-extends negative values, so -1 takes 10 value bytes plus one tag
      // byte, while 1 takes 1 + 1.
      i += CodedOutputStream.computeInt32Size(2, number);
    }
    List options = null;
    if (!CodedConstant.isNull(pojo.options)) {
      options = pojo.options;
    }
    if (!CodedConstant.isNull(pojo.options)) {
      i += CodedConstant.computeListSize(3, options, FieldType.OBJECT, false, ProtobufProxy.OUTPUT_PATH.get());
    }
    // Exact-size buffer: the sizing above and writeTo must list the same fields with the same
    // numbers.
    byte[] bytes = new byte[i];
    writeTo(pojo, CodedOutputStream.newInstance(bytes));
    return bytes;
  }
  
  public EnumValueDescriptorProtoPOJO decode(byte[] bytes)
    throws IOException
  {
    CodedInputStream stream = CodedInputStream.newInstance(bytes, 0, bytes.length);
    EnumValueDescriptorProtoPOJO pojo = new EnumValueDescriptorProtoPOJO();
    try
    {
      for (;;)
      {
        int tag = stream.readTag();
        // tag 0 marks the end of the input
        if (tag == 0) {
          return pojo;
        }
        // Tags are (field << 3) | wireType: 10 is field 1 length-delimited, 16 is field 2 as a
        // varint, and 26 is field 3 length-delimited.
        if (tag == 10) {
          pojo.name = stream.readString();
        } else if (tag == 16) {
          // readInt32 reads the varint and keeps the low 32 bits, which undoes the sign extension
          // that writeInt32 applies to negatives.
          pojo.number = stream.readInt32();
        } else if (tag == 26) {
          // Each tag-26 occurrence is one options element. Its length is pushed as a limit so the
          // nested readFrom stops at tag 0 at the element's end; checkLastTagWas(0) checks this,
          // and popLimit restores the outer bound.
          Codec codec = ProtobufProxy.create(EnumValueOptionsPOJO.class, false, ProtobufProxy.OUTPUT_PATH.get());
          int limit = stream.pushLimit(stream.readRawVarint32());
          // The list is created lazily on the first element, so input without field 3 leaves
          // options null.
          if (pojo.options == null) {
            pojo.options = new ArrayList();
          }
          pojo.options.add((EnumValueOptionsPOJO)codec.readFrom(stream));
          stream.checkLastTagWas(0);
          stream.popLimit(limit);
        } else {
          // Unknown tags are skipped, so input carrying extra fields still decodes.
          stream.skipField(tag);
        }
      }
    }
    catch (InvalidProtocolBufferException e)
    {
      throw e;
    }
    catch (IOException e)
    {
      throw e;
    }
  }
  
  /**
   * Returns the same total that encode allocates, without writing anything.
   */
  public int size(EnumValueDescriptorProtoPOJO pojo)
    throws IOException
  {
    int i = 0;
    ByteString nameBytes = null;
    if (!CodedConstant.isNull(pojo.name)) {
      nameBytes = ByteString.copyFromUtf8(pojo.name);
    }
    if (!CodedConstant.isNull(pojo.name)) {
      i += CodedOutputStream.computeBytesSize(1, nameBytes);
    }
    Integer number = null;
    if (!CodedConstant.isNull(pojo.number)) {
      number = pojo.number;
    }
    if (!CodedConstant.isNull(pojo.number)) {
      i += CodedOutputStream.computeInt32Size(2, number);
    }
    List options = null;
    if (!CodedConstant.isNull(pojo.options)) {
      options = pojo.options;
    }
    if (!CodedConstant.isNull(pojo.options)) {
      i += CodedConstant.computeListSize(3, options, FieldType.OBJECT, false, ProtobufProxy.OUTPUT_PATH.get());
    }
    return i;
  }
  
  public void writeTo(EnumValueDescriptorProtoPOJO pojo, CodedOutputStream output)
    throws IOException
  {
    ByteString nameBytes = null;
    if (!CodedConstant.isNull(pojo.name)) {
      nameBytes = ByteString.copyFromUtf8(pojo.name);
    }
    Integer number = null;
    if (!CodedConstant.isNull(pojo.number)) {
      number = pojo.number;
    }
    List options = null;
    if (!CodedConstant.isNull(pojo.options)) {
      options = pojo.options;
    }
    // Fields are emitted in ascending order (1, 2, 3); each one rejected by isNull is omitted
    // entirely.
    if (nameBytes != null) {
      output.writeBytes(1, nameBytes);
    }
    if (number != null) {
      output.writeInt32(2, number.intValue());
    }
    if (options != null) {
      CodedConstant.writeToList(output, 3, FieldType.OBJECT, options);
    }
  }
  
  public EnumValueDescriptorProtoPOJO readFrom(CodedInputStream stream)
    throws IOException
  {
    // Same loop as decode but over a caller's stream; under a caller's pushed limit, tag 0 marks
    // the end of this element.
    EnumValueDescriptorProtoPOJO pojo = new EnumValueDescriptorProtoPOJO();
    try
    {
      for (;;)
      {
        int tag = stream.readTag();
        // tag 0 marks the end of the input
        if (tag == 0) {
          return pojo;
        }
        if (tag == 10) {
          pojo.name = stream.readString();
        } else if (tag == 16) {
          pojo.number = stream.readInt32();
        } else if (tag == 26) {
          Codec codec = ProtobufProxy.create(EnumValueOptionsPOJO.class, false, ProtobufProxy.OUTPUT_PATH.get());
          int limit = stream.pushLimit(stream.readRawVarint32());
          if (pojo.options == null) {
            pojo.options = new ArrayList();
          }
          pojo.options.add((EnumValueOptionsPOJO)codec.readFrom(stream));
          stream.checkLastTagWas(0);
          stream.popLimit(limit);
        } else {
          stream.skipField(tag);
        }
      }
    }
    catch (InvalidProtocolBufferException e)
    {
      throw e;
    }
    catch (IOException e)
    {
      throw e;
    }
  }
  
  public Descriptors.Descriptor getDescriptor()
    throws IOException
  {
    // The descriptor is computed on the first call and reused afterwards; a null result makes the
    // next call look it up again.
    if (this.descriptor != null) {
      return this.descriptor;
    }
    this.descriptor = CodedConstant.getDescriptor(EnumValueDescriptorProtoPOJO.class);
    return this.descriptor;
  }
}
