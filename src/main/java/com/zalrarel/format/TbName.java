/*
 * Two table-name strings, "news" and "item", kept as constants.
 */
package com.zalrarel.format;

public interface TbName
{
	public static final String NEWS = "news";
	public static final String ITEM = "item";
}
