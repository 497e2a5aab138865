/*
 * Parses and holds simple tag-length-value records that use a one-byte tag and a one-byte length.
 * Builder reads a stream and yields a TLV, a List of them, or null. A value longer than
 * minTagLength is parsed again as nested records unless its tag is listed in largeTagsToStop. The
 * typed getters read the stored value only when it is still a raw byte array.
 */
package com.elreno.project.msign.next.common.device.iasecc;

import com.elreno.project.msign.next.common.device.pcsc.ByteArrayFormat;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class TLV {

    private static final String CMD_ARRAY_FORMAT = "%02x";

    private static final ByteArrayFormat BYTE_ARRAY_FORMAT = new ByteArrayFormat(CMD_ARRAY_FORMAT);

	/**
	 * The value field holds one of four things: a raw byte[], a nested TLV, a List of records, or
	 * null when the length is 0.
	 */
	protected int tag;
	protected int length;
	protected Object value;
	
	public TLV(int aTag, int aLength, Object aValue) {
		this.tag    = aTag;
		this.length = aLength;
		this.value = aValue;
	}
	
	public int getTag() {
		return tag;
	}
	public void setTag(int tag) {
		this.tag = tag;
	}
	public int getLength() {
		return length;
	}
	public void setLength(int length) {
		this.length = length;
	}
	
    @SuppressWarnings("unchecked")
    public <T> T getValue() {
		return (T) value;
	}
	
	//TODO proper conversions
	public Byte getByteValue() {
		Byte byteValue = null;
		if(value instanceof byte[]) {
			byte[] valueArray = (byte[])value;
			return valueArray[0];
		}
		return byteValue;
	}
	
	/**
	 * ByteBuffer reads big-endian, so bytes 01 02 give 258. An array shorter than 2 bytes makes
	 * get() throw BufferUnderflowException. This and the other getters return null when the value
	 * is not a byte[].
	 */
	public Short getShortValue() {
		Short shortValue = null;
		if(value instanceof byte[]) {
			byte[] valueArray = (byte[])value;
			ByteBuffer bb = ByteBuffer.wrap(valueArray);
			return bb.asShortBuffer().get();
		}
		return shortValue;
	}
	
	public Integer getIntValue() {
		Integer intValue = null;
		if(value instanceof byte[]) {
			byte[] valueArray = (byte[])value;
			ByteBuffer bb = ByteBuffer.wrap(valueArray);
			return bb.asIntBuffer().get();
		}
		return intValue;
	}
	
	public Long getLongValue() {
		Long longValue = null;
		if(value instanceof byte[]) {
			byte[] valueArray = (byte[])value;
			ByteBuffer bb = ByteBuffer.wrap(valueArray);
			return bb.asLongBuffer().get();
		}
		return longValue;
	}
	
	public String getStringValue() {
		String stringValue = null;
		if(value instanceof byte[]) {
			byte[] valueArray = (byte[])value;
			// Decodes with the platform default charset.
			stringValue  = new String(valueArray);
		}
		return stringValue;
	}
	
	public String getHexStringValue() {
		String stringValue = null;
		if(value instanceof byte[]) {
			byte[] valueArray = (byte[])value;
			stringValue = new ByteArrayFormat(ByteArrayFormat.DEFAULT_FORMAT, "").format(valueArray);
		}
		return stringValue;
	}
	
	public void setValue(Object value) {
		this.value = value;
	}
	
    @Override
    public String toString() {
    	StringBuffer buffer = new StringBuffer("{");
        
    	// tag
    	buffer.append(String.format(CMD_ARRAY_FORMAT, tag));
      	buffer.append(" ");
		
		// length
    	buffer.append(String.format(CMD_ARRAY_FORMAT, length));
        
        // value
       	if(value != null) {
       		buffer.append(" ");
       		if(value instanceof byte[]) {
       			byte[] valueArray = (byte[])value;
       			buffer.append(BYTE_ARRAY_FORMAT.format(valueArray));
      		} else if(value instanceof List<?>) {
      			@SuppressWarnings("unchecked")
      			List<Object> valueList = (List<Object>)value;
      			buffer.append("[");
      			Iterator<Object> it = valueList.stream().iterator(); 
    			while(it.hasNext()) {
    				Object next = it.next();
    				buffer.append((next).toString());
    				if(it.hasNext()) {
    					buffer.append(" ");
    				}
      			}
      			buffer.append("]");
      		} else {
      			buffer.append(value.toString());
      		}
	 	}
	    buffer.append("}");
        
	    return buffer.toString();
    }
    
    public static class Builder {
    	
		public static Object fromBinary(byte[] bytes) throws IOException {
			return fromBinary(bytes, null);
		}
		
		public static Object fromBinary(byte[] bytes, int[] largeTagsToStop) throws IOException {
			return fromBinary(bytes, largeTagsToStop, 3);
		}

		public static Object fromBinary(byte[] bytes, int[] largeTagsToStop, int minTagLength) throws IOException {
			return fromBinary(new ByteArrayInputStream(bytes), largeTagsToStop, minTagLength, false); 
		}
		
		/**
		 * Returns null when the stream is empty. Otherwise the bytes 30 05 02 01 07 04 00 parse
		 * like this: after reading tag 30 and length 5, five bytes remain, so this is a single
		 * record; since 5 > 3, the value is parsed again, and there the length 1 is less than the
		 * 3 bytes left, so it becomes the list [02 01 07, 04 00].
		 */
		public static Object fromBinary(InputStream is, int[] largeTagsToStop, int minTagLength, boolean sequenceMode) throws IOException {

			if(is.available()==0) {
				return null;
			}
			// ByteArrayInputStream ignores the readlimit, so reset() further down can still rewind
			// to here after the tag and length are read.
			is.mark(0);
		      
			// tag
		    int tag = is.read();
			
		    //ignore bytes tag=0
			if(tag==0) {
				return null;
			}
		    
			// length
		    int length = is.read();

		    // more data than this element holds: parse as a sequence of elements
		    if(length<is.available() && !sequenceMode) {
		    	is.reset();
		    	return fromSequence(is, minTagLength, largeTagsToStop);
		    }
		    
		    if(length==0) {
		    	// TODO candidate to optimize the single null object instance
		    	return new TLV(tag, length, null);
		    }
		    
		    byte[] value = new byte[length];
			is.read(value);

			// A null largeTagsToStop matches no tag. The nested result may be a TLV, a List or
			// null.
			if(length>minTagLength && !ArrayUtils.contains(largeTagsToStop, tag)) {
				return new TLV(tag, length, fromBinary(value, largeTagsToStop, minTagLength));
			}
		    
		    return new TLV(tag, length, value);
		}

		public static <T> List<T> fromSequence(byte[] bytes) throws IOException {
			return fromSequence(bytes, null);
		}
		
		public static <T> List<T> fromSequence(byte[] bytes, int[] largeTagsToStop) throws IOException {
			return fromSequence(bytes, largeTagsToStop, 3);
		}
		
		public static <T> List<T> fromSequence(byte[] bytes, int[] largeTagsToStop, int minTagLength) throws IOException {
			return fromSequence(new ByteArrayInputStream(bytes), minTagLength, largeTagsToStop);
		}
		
		/**
		 * Each fromBinary call consumes at least the tag byte, so the loop always ends. Null
		 * results, from zero tags, are dropped. This overload takes minTagLength before
		 * largeTagsToStop, the reverse of the byte[] overloads.
		 */
		public static <T> List<T> fromSequence(InputStream is, int minTagLength, int[] largeTagsToStop) throws IOException {
			List<T> ret = new ArrayList<>();
			while(is.available() > 0) {
				@SuppressWarnings("unchecked")
				T tlv = (T) fromBinary(is, largeTagsToStop, minTagLength, true);
				if(tlv != null) {
					ret.add(tlv);
				}
			}
			return ret;
		}
		
    }
}
