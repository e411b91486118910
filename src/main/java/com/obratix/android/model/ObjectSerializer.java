/*
 * Round-trips an object through a plain string. serialize writes it with ObjectOutputStream, maps
 * each byte to one char through ISO-8859-1, then URL-encodes that text as UTF-8, and deserialize
 * undoes the same steps in reverse order. Failures are printed and give null instead of throwing,
 * and both methods release their streams through closeQuietly.
 */
package com.obratix.android.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * The static helpers turn objects into strings for SecurePreferences using Java serialization. The
 * instance fields and getters hold a coupon that ObraTixAuth.parseGetCouponResponse reads, and are
 * independent of the helpers.
 */
public class ObjectSerializer {
	private String couponNo;
	private String title;
	private String itemName;
	private String itemDesc;
	private String usedBeginTime;
	private String usedEndTime;
	public ObjectSerializer(String couponNo, String title, String itemName,
			String itemDesc, int couponStatus, String usedBeginTime, String usedEndTime) {
		this.couponNo = couponNo;
		this.title = title;
		this.itemName = itemName;
		this.itemDesc = itemDesc;
		this.usedBeginTime = usedBeginTime;
		this.usedEndTime = usedEndTime;
	}
	
	/**
	 * Returns null for a null or empty string, or when decoding, reading or class lookup fails;
	 * callers cast the result to the type they stored.
	 */
	public static Object deserialize(String str){
		Object result = null;
		ByteArrayInputStream bais = null;
		ObjectInputStream ois = null;
		try{
			if(str != null && str.length() > 0){
				// Decoding restores the ISO-8859-1 text that serialize produced, and taking its
				// bytes in that same charset gives back the exact serialized bytes.
				str = URLDecoder.decode(str, "UTF-8");
				
				bais = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
				ois = new ObjectInputStream(bais);  
					
				result = ois.readObject();
			}
			
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}catch (StreamCorruptedException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}catch (ClassNotFoundException e) {
			e.printStackTrace();
		}finally{
			closeQuietly(bais);
			closeQuietly(ois);
		}
		
		return result;
	}
	
	/**
	 * Returns null for a null object or when writing fails, for example when obj or one of its
	 * fields is not Serializable.
	 */
	public static String serialize(Object obj){
		String result = null;
		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		
		if(obj != null){
			try{
				baos = new ByteArrayOutputStream();
				oos = new ObjectOutputStream(baos);
				oos.writeObject(obj);
				// ISO-8859-1 maps every byte value 0 to 255 to exactly one char, so no byte is
				// lost; URL-encoding then turns the result into plain ASCII for storage.
				result = baos.toString("ISO-8859-1");
				result = URLEncoder.encode(result, "UTF-8");
			}catch (IOException e) {
				e.printStackTrace();
			}finally{
				closeQuietly(baos);
				closeQuietly(oos);
			}
		}
		
		return result;
	}
	
	/**
	 * Closes input and output streams, readers and writers, and does nothing for null or any other
	 * type; an IOException from close is printed, not thrown.
	 */
	public static void closeQuietly(Object object) {
		try {
		    if (object != null) {
				if(object instanceof InputStream){
		    	    InputStream input = (InputStream) object;
		    	    input.close();
				}else if(object instanceof OutputStream){
				    OutputStream output = (OutputStream) object;
					output.close();
				}else if(object instanceof Writer){
					Writer writer = (Writer) object;
					writer.close();
				}else if(object instanceof Reader){
					Reader reader = (Reader) object;
					reader.close();
				}
		    }
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
    }
	
	public final String getUsedBeginTime() {
		return this.usedBeginTime;
	}
	
	public final String getUsedEndTime() {
		return this.usedEndTime;
	}
	public final String getCouponNo() {
		return this.couponNo;
	}
	public final String getTitle() {
		return this.title;
	}
	public final String getItemName() {
		return this.itemName;
	}
	public final String getItemDesc() {
		return this.itemDesc;
	}
}
