/*
 * Converts an EnumOptionsPOJO to and from protobuf wire bytes. allowAlias is the bool at field 2,
 * and uninterpretedOptions is repeated message field 999 holding UninterpretedOptionPOJO. encode
 * and size sum tag-plus-value sizes for the fields that pass isNull; encode then fills an
 * exact-length array through writeTo. decode and readFrom run one tag loop that dispatches on the
 * raw tag value. getDescriptor caches its result in the only instance field.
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

public class EnumOptionsPOJO$$JProtoBufClass
  implements Codec<EnumOptionsPOJO>
{
  private Descriptors.Descriptor descriptor;
  
  public byte[] encode(EnumOptionsPOJO pojo)
    throws IOException
  {
    // Byte total that must equal what writeTo produces, since encode allocates exactly this many
    // bytes.
    int i = 0;
    Boolean allowAlias = null;
    if (!CodedConstant.isNull(pojo.allowAlias)) {
      allowAlias = pojo.allowAlias;
    }
    if (!CodedConstant.isNull(pojo.allowAlias)) {
      // Field 2's tag fits in one byte and a bool value takes one more, so a set allowAlias adds 2
      // bytes.
      i += CodedOutputStream.computeBoolSize(2, allowAlias);
    }
    List options = null;
    if (!CodedConstant.isNull(pojo.uninterpretedOptions)) {
      options = pojo.uninterpretedOptions;
    }
    if (!CodedConstant.isNull(pojo.uninterpretedOptions)) {
      // The tag for field 999 is 7994, which exceeds 127 and so takes two varint bytes wherever it
      // is written.
      i += CodedConstant.computeListSize(999, options, FieldType.OBJECT, false, ProtobufProxy.OUTPUT_PATH.get());
    }
    byte[] bytes = new byte[i];
    writeTo(pojo, CodedOutputStream.newInstance(bytes));
    return bytes;
  }
  
  public EnumOptionsPOJO decode(byte[] bytes)
    throws IOException
  {
    CodedInputStream stream = CodedInputStream.newInstance(bytes, 0, bytes.length);
    EnumOptionsPOJO pojo = new EnumOptionsPOJO();
    try
    {
      for (;;)
      {
        int tag = stream.readTag();
        // tag 0 marks the end of the input
        if (tag == 0) {
          return pojo;
        }
        // 16 is (2 << 3) | 0, a varint holding allowAlias; 7994 is (999 << 3) | 2, one
        // length-delimited element of uninterpretedOptions.
        if (tag == 16) {
          pojo.allowAlias = stream.readBool();
        } else if (tag == 7994) {
          // The element's varint length is pushed as a limit so the nested readFrom stops at tag 0
          // at the element's end. checkLastTagWas(0) verifies this, and popLimit restores the
          // outer bound.
          Codec codec = ProtobufProxy.create(UninterpretedOptionPOJO.class, false, ProtobufProxy.OUTPUT_PATH.get());
          int limit = stream.pushLimit(stream.readRawVarint32());
          // The list is created on the first element only, so input without field 999 leaves it
          // null.
          if (pojo.uninterpretedOptions == null) {
            pojo.uninterpretedOptions = new ArrayList();
          }
          pojo.uninterpretedOptions.add((UninterpretedOptionPOJO)codec.readFrom(stream));
          stream.checkLastTagWas(0);
          stream.popLimit(limit);
        } else {
          // Unknown tags are skipped, so extra fields in the input do not stop decoding.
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
   * Returns the same total encode uses for its buffer, without allocating one.
   */
  public int size(EnumOptionsPOJO pojo)
    throws IOException
  {
    int i = 0;
    Boolean allowAlias = null;
    if (!CodedConstant.isNull(pojo.allowAlias)) {
      allowAlias = pojo.allowAlias;
    }
    if (!CodedConstant.isNull(pojo.allowAlias)) {
      i += CodedOutputStream.computeBoolSize(2, allowAlias);
    }
    List options = null;
    if (!CodedConstant.isNull(pojo.uninterpretedOptions)) {
      options = pojo.uninterpretedOptions;
    }
    if (!CodedConstant.isNull(pojo.uninterpretedOptions)) {
      i += CodedConstant.computeListSize(999, options, FieldType.OBJECT, false, ProtobufProxy.OUTPUT_PATH.get());
    }
    return i;
  }
  
  public void writeTo(EnumOptionsPOJO pojo, CodedOutputStream output)
    throws IOException
  {
    Boolean allowAlias = null;
    if (!CodedConstant.isNull(pojo.allowAlias)) {
      allowAlias = pojo.allowAlias;
    }
    List options = null;
    if (!CodedConstant.isNull(pojo.uninterpretedOptions)) {
      options = pojo.uninterpretedOptions;
    }
    // Written in ascending field order, 2 then 999, mirroring the order the sizes were summed in
    // encode.
    if (allowAlias != null) {
      output.writeBool(2, allowAlias.booleanValue());
    }
    if (options != null) {
      CodedConstant.writeToList(output, 999, FieldType.OBJECT, options);
    }
  }
  
  public EnumOptionsPOJO readFrom(CodedInputStream stream)
    throws IOException
  {
    // Same loop as decode, but it reads from a caller's stream; when called for a nested element,
    // tag 0 appears once the caller's pushed limit is reached.
    EnumOptionsPOJO pojo = new EnumOptionsPOJO();
    try
    {
      for (;;)
      {
        int tag = stream.readTag();
        // tag 0 marks the end of the input
        if (tag == 0) {
          return pojo;
        }
        if (tag == 16) {
          pojo.allowAlias = stream.readBool();
        } else if (tag == 7994) {
          Codec codec = ProtobufProxy.create(UninterpretedOptionPOJO.class, false, ProtobufProxy.OUTPUT_PATH.get());
          int limit = stream.pushLimit(stream.readRawVarint32());
          if (pojo.uninterpretedOptions == null) {
            pojo.uninterpretedOptions = new ArrayList();
          }
          pojo.uninterpretedOptions.add((UninterpretedOptionPOJO)codec.readFrom(stream));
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
    // Computed on the first call and reused; a null result from CodedConstant.getDescriptor makes
    // the next call try again.
    if (this.descriptor != null) {
      return this.descriptor;
    }
    this.descriptor = CodedConstant.getDescriptor(EnumOptionsPOJO.class);
    return this.descriptor;
  }
}
