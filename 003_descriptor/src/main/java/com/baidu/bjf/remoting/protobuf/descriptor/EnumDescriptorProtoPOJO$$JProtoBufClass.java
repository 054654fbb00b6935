/*
 * Converts an EnumDescriptorProtoPOJO to and from protobuf wire bytes. The name is field 1, values
 * is repeated message field 2 holding EnumValueDescriptorProtoPOJO, and options is repeated
 * message field 3 holding EnumOptionsPOJO. encode sums the per-field sizes the same way size does,
 * allocates an array of exactly that length and hands it to writeTo. decode wraps a byte array and
 * runs the same tag loop as readFrom, which other codecs call for nested elements. The only shared
 * state is the descriptor, which getDescriptor fills the first time it is asked.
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

public class EnumDescriptorProtoPOJO$$JProtoBufClass
  implements Codec<EnumDescriptorProtoPOJO>
{
  /**
   * Cached message descriptor; it stays null until getDescriptor gets a non-null result.
   */
  private Descriptors.Descriptor descriptor;
  
  public byte[] encode(EnumDescriptorProtoPOJO pojo)
    throws IOException
  {
    // Running byte total: each field that passes isNull adds its tag plus its length-prefixed
    // payload, so the array allocated below matches what writeTo emits.
    int i = 0;
    ByteString nameBytes = null;
    if (!CodedConstant.isNull(pojo.name)) {
      // The name is turned into UTF-8 bytes before sizing because the length prefix counts bytes,
      // not chars; for example, "aé" is two chars but three bytes.
      nameBytes = ByteString.copyFromUtf8(pojo.name);
    }
    if (!CodedConstant.isNull(pojo.name)) {
      i += CodedOutputStream.computeBytesSize(1, nameBytes);
    }
    List values = null;
    if (!CodedConstant.isNull(pojo.values)) {
      values = pojo.values;
    }
    if (!CodedConstant.isNull(pojo.values)) {
      i += CodedConstant.computeListSize(2, values, FieldType.OBJECT, false, ProtobufProxy.OUTPUT_PATH.get());
    }
    List options = null;
    if (!CodedConstant.isNull(pojo.options)) {
      options = pojo.options;
    }
    if (!CodedConstant.isNull(pojo.options)) {
      i += CodedConstant.computeListSize(3, options, FieldType.OBJECT, false, ProtobufProxy.OUTPUT_PATH.get());
    }
    // The buffer holds exactly i bytes, so the sizing above and writeTo must cover the same fields
    // with the same field numbers.
    byte[] bytes = new byte[i];
    writeTo(pojo, CodedOutputStream.newInstance(bytes));
    return bytes;
  }
  
  public EnumDescriptorProtoPOJO decode(byte[] bytes)
    throws IOException
  {
    CodedInputStream stream = CodedInputStream.newInstance(bytes, 0, bytes.length);
    EnumDescriptorProtoPOJO pojo = new EnumDescriptorProtoPOJO();
    try
    {
      for (;;)
      {
        int tag = stream.readTag();
        // tag 0 marks the end of the input
        if (tag == 0) {
          return pojo;
        }
        // A tag packs (field << 3) | wireType: 10 is field 1, 18 is field 2 and 26 is field 3, all
        // with wire type 2 (length-delimited).
        if (tag == 10) {
          pojo.name = stream.readString();
        } else if (tag == 18) {
          // Each tag-18 occurrence is one list element. Its varint length becomes a temporary
          // stream limit, so the element codec's readFrom sees tag 0 at the element's end.
          // checkLastTagWas(0) confirms it stopped there, and popLimit restores the outer bound.
          Codec codec = ProtobufProxy.create(EnumValueDescriptorProtoPOJO.class, false, ProtobufProxy.OUTPUT_PATH.get());
          int limit = stream.pushLimit(stream.readRawVarint32());
          // The list is created only when the first element arrives, so input without field 2
          // leaves values null.
          if (pojo.values == null) {
            pojo.values = new ArrayList();
          }
          pojo.values.add((EnumValueDescriptorProtoPOJO)codec.readFrom(stream));
          stream.checkLastTagWas(0);
          stream.popLimit(limit);
        } else if (tag == 26) {
          Codec codec = ProtobufProxy.create(EnumOptionsPOJO.class, false, ProtobufProxy.OUTPUT_PATH.get());
          int limit = stream.pushLimit(stream.readRawVarint32());
          if (pojo.options == null) {
            pojo.options = new ArrayList();
          }
          pojo.options.add((EnumOptionsPOJO)codec.readFrom(stream));
          stream.checkLastTagWas(0);
          stream.popLimit(limit);
        } else {
          // Unrecognised field numbers or wire types are skipped instead of failing, so input with
          // extra fields still decodes.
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
   * Returns the same total that encode allocates, without converting anything to bytes beyond the
   * name.
   */
  public int size(EnumDescriptorProtoPOJO pojo)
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
    List values = null;
    if (!CodedConstant.isNull(pojo.values)) {
      values = pojo.values;
    }
    if (!CodedConstant.isNull(pojo.values)) {
      i += CodedConstant.computeListSize(2, values, FieldType.OBJECT, false, ProtobufProxy.OUTPUT_PATH.get());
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
  
  public void writeTo(EnumDescriptorProtoPOJO pojo, CodedOutputStream output)
    throws IOException
  {
    ByteString nameBytes = null;
    if (!CodedConstant.isNull(pojo.name)) {
      nameBytes = ByteString.copyFromUtf8(pojo.name);
    }
    List values = null;
    if (!CodedConstant.isNull(pojo.values)) {
      values = pojo.values;
    }
    List options = null;
    if (!CodedConstant.isNull(pojo.options)) {
      options = pojo.options;
    }
    // Fields are written in ascending field-number order (1, 2, 3), and any field rejected by
    // isNull is left out entirely.
    if (nameBytes != null) {
      output.writeBytes(1, nameBytes);
    }
    if (values != null) {
      CodedConstant.writeToList(output, 2, FieldType.OBJECT, values);
    }
    if (options != null) {
      CodedConstant.writeToList(output, 3, FieldType.OBJECT, options);
    }
  }
  
  /**
   * Same loop as decode but over a caller's stream. The nested decoders here call readFrom after
   * pushing a limit, so tag 0 means that element's bytes are used up.
   */
  public EnumDescriptorProtoPOJO readFrom(CodedInputStream stream)
    throws IOException
  {
    EnumDescriptorProtoPOJO pojo = new EnumDescriptorProtoPOJO();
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
        } else if (tag == 18) {
          Codec codec = ProtobufProxy.create(EnumValueDescriptorProtoPOJO.class, false, ProtobufProxy.OUTPUT_PATH.get());
          int limit = stream.pushLimit(stream.readRawVarint32());
          if (pojo.values == null) {
            pojo.values = new ArrayList();
          }
          pojo.values.add((EnumValueDescriptorProtoPOJO)codec.readFrom(stream));
          stream.checkLastTagWas(0);
          stream.popLimit(limit);
        } else if (tag == 26) {
          Codec codec = ProtobufProxy.create(EnumOptionsPOJO.class, false, ProtobufProxy.OUTPUT_PATH.get());
          int limit = stream.pushLimit(stream.readRawVarint32());
          if (pojo.options == null) {
            pojo.options = new ArrayList();
          }
          pojo.options.add((EnumOptionsPOJO)codec.readFrom(stream));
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
    // The descriptor is computed on the first call and reused afterwards; if
    // CodedConstant.getDescriptor returns null, the next call tries again.
    if (this.descriptor != null) {
      return this.descriptor;
    }
    this.descriptor = CodedConstant.getDescriptor(EnumDescriptorProtoPOJO.class);
    return this.descriptor;
  }
}
