/*
 * Mutable pair holding one string key and its string value.
 */
package com.obratix.android.model;

public final class KeyValue{
	public String key;
	public String value;
}
