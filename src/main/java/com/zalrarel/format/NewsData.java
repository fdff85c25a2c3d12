/*
 * Mutable holder for one news row, filled column by column in DBUtil.News.parseData; the
 * constructor sets every int to 0 and every string to null.
 */
package com.zalrarel.format;

public class NewsData
{
	public int nId;
	public int nCategory;
	public int nUid;
	public String Description;
	public String Title;
	public String Cover;
	public String URL;
	public int nFavorite;
	
	public NewsData()
	{
		nId = 0;
		nCategory = 0;
		nUid = 0;
		Description = null;
		Title = null;
		Cover = null;
		URL = null;
		nFavorite = 0;
	}
}
