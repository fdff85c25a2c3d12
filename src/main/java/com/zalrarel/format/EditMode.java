/*
 * Two int mode constants, ADD as 0 and EDIT as 1, for callers to compare against.
 */
package com.zalrarel.format;

public interface EditMode
{
	public static final int ADD = 0;
	public static final int EDIT = 1;
}
