package com.galvera.Galvera.common;

/**
 * What a share carries: a subject and a text, either may be null.
 */
public final class ShareData {
	/**
	 * Both fields are null until the sharer sets them.
	 */
	public String subject;
	public String text;
}
