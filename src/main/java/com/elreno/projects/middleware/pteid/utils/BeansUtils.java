/*
 * Turns a field of a card byte buffer into a UTF-8 string. It stops at the first zero byte or at
 * the field end, and reports an unsupported charset as BeansUtilsException.
 */
package com.elreno.projects.middleware.pteid.utils;

import com.elreno.projects.middleware.pteid.exceptions.BeansUtilsException;

import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BeansUtils {

	private static final Log LOG = LogFactory.getLog(BeansUtils.class);
	
	private BeansUtils(){};

	public static String stringFromCard(byte[] data, int start, int end) throws BeansUtilsException{
		int offset=0;
		LOG.debug("Extracting data from card byte array buffer");
		// Example: start 10, end 14, bytes 'A','B',0 gives offset 2, so the result is "AB"; end is
		// exclusive.
		while(offset<end-start   && data[(start+offset)]!=0)
			offset++;
		String string = null;
		try{
			LOG.debug("Encoding data to UTF-8");
			string = new String(data, start, offset, "UTF-8");
		}catch(UnsupportedEncodingException e){
			LOG.error("Error while encoding in UTF-8", e);
			throw new BeansUtilsException("Cannot encode output string to UTF-8", e);
		}
		return string;
	} 
}
