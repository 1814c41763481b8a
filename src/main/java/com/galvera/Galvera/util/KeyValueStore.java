/*
 * Holds typed values in a string-keyed map, and each put stores the value and reports the change
 * to the native bridge. The typed getters return the caller's default when the key is absent or
 * the stored value has another type, because the failed cast is caught.
 */
package com.galvera.Galvera.util;

import com.galvera.Galvera.communication.GalveraNativeBridge;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public final class KeyValueStore {
	
	/**
	 * Public and mutable, so writing to it directly skips the native change event that put sends.
	 */
	public Map<String, Object> values = null;	
	
	public KeyValueStore(){
		values = new HashMap<String, Object>();
	}
	
	@Override
	public final String toString() {
		return values.toString();
	}

	/**
	 * The map is updated before the native bridge is told. A repeated key replaces the old value
	 * and still sends an event.
	 */
	public final void put(String key, Object obj) {
    	values.put(key, obj);
    	GalveraNativeBridge.storeKeyChangedEvent(key, obj);
    }
    
    public final Object getObject(String key, Object defaultValue) {
    	Object obj = defaultValue;
    	try {
	    	if (values.containsKey(key)) {
	    		obj = values.get(key);
	    	}
    	} catch (Exception e) {}
    	return obj;
    }
    
    /**
     * The cast keeps exact types: a Long stored under the key fails the Integer cast and the
     * default comes back. A key present with a null value throws on unboxing and also yields the
     * default. getFloat, getLong and getBoolean behave the same way.
     */
    public final int getInt(String key, int defaultValue) {
    	int ret = defaultValue;
    	try {
	    	if (values.containsKey(key)) {
	    		ret = (Integer)values.get(key);
	    	}
    	} catch (Exception e) {}
    	return ret;
    }
    
    public final float getFloat(String key, float defaultValue) {
    	float ret = defaultValue;
    	try {
	    	if (values.containsKey(key)) {
	    		ret = (Float)values.get(key);
	    	}
    	} catch (Exception e) {}
    	return ret;
    }
    
    public final long getLong(String key, long defaultValue) {
    	long ret = defaultValue;
    	try {
	    	if (values.containsKey(key)) {
	    		ret = (Long)values.get(key);
	    	}
    	} catch (Exception e) {}
    	return ret;
    }
    
    public final boolean getBoolean(String key, boolean defaultValue) {
    	boolean ret = defaultValue;
    	try {
	    	if (values.containsKey(key)) {
	    		ret = (Boolean)values.get(key);
	    	}
    	} catch (Exception e) {}
    	return ret;
    }
    
    /**
     * A key mapped to null returns null here, not the default, because casting null to String
     * succeeds. The array and ByteBuffer getters behave the same way.
     */
    public final String getString(String key, String defaultValue) {
    	String ret = defaultValue;
    	try {
	    	if (values.containsKey(key)) {
	    		ret = (String)values.get(key);
	    	}
    	} catch (Exception e) {}
    	return ret;
    }
    
    public final Object[] getObjectArray(String key, Object[] defaultValue) {
    	Object[] ret = defaultValue;
    	try {
	    	if (values.containsKey(key)) {
	    		ret = (Object[])values.get(key);
	    	}
    	} catch (Exception e) {}
    	return ret;
    }
    
    public final int[] getIntArray(String key, int[] defaultValue) {
    	int[] ret = defaultValue;
    	try {
	    	if (values.containsKey(key)) {
	    		ret = (int[])values.get(key);
	    	}
    	} catch (Exception e) {}
    	return ret;
    }
    
    public final float[] getFloatArray(String key, float[] defaultValue) {
    	float[] ret = defaultValue;
    	try {
	    	if (values.containsKey(key)) {
	    		ret = (float[])values.get(key);
	    	}
    	} catch (Exception e) {}
    	return ret;
    }
    
    public final long[] getLongArray(String key, long[] defaultValue) {
    	long[] ret = defaultValue;
    	try {
	    	if (values.containsKey(key)) {
	    		ret = (long[])values.get(key);
	    	}
    	} catch (Exception e) {}
    	return ret;
    }
    
    public final String[] getStringArray(String key, String[] defaultValue) {
    	String[] ret = defaultValue;
    	try {
	    	if (values.containsKey(key)) {
	    		ret = (String[])values.get(key);
	    	}
    	} catch (Exception e) {}
    	return ret;
    }
    
    public final boolean[] getBooleanArray(String key, boolean[] defaultValue) {
    	boolean[] ret = defaultValue;
    	try {
	    	if (values.containsKey(key)) {
	    		ret = (boolean[])values.get(key);
	    	}
    	} catch (Exception e) {}
    	return ret;
    }
    
    public final ByteBuffer getByteBuffer(String key, ByteBuffer defaultValue) {
    	ByteBuffer ret = defaultValue;
    	try {
	    	if (values.containsKey(key)) {
	    		ret = (ByteBuffer)values.get(key);
	    	}
    	} catch (Exception e) {}
    	return ret;
    }
}
