/*
 * Pulls new news items from a server into the local news table and offers two form-POST helpers.
 * getNewsData asks for items newer than the largest stored uid, and getXmlFromServer posts that
 * request. It hands the body to requestXml, which uses parserXml and getXmlItem to fill the static
 * mAllList with one map per item element, keyed by lowercase child-tag name. getNewsData then
 * walks that list, downloads each item's pictures, inserts items whose uid is not stored yet, and
 * finally clears the list. Because the lists are static, every call shares them and each new parse
 * wipes the previous result.
 */
package com.zalrarel.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ServerLib {

	private static final String XML_ITEM = "item";
	/**
	 * Never filled; it is only cleared at the start of each parse and at the end
	 * of getNewsData.
	 */
	private static HashMap<String,String> mDataList = new HashMap<String,String>();
	/**
	 * Holds one map per parsed item element, in document order; getXmlItem fills it, getNewsData
	 * reads it, and both parserXml and getNewsData empty it.
	 */
	private static LinkedList<HashMap<String,String>> mAllList = new LinkedList<HashMap<String,String>>();
		
	/**
	 * Result codes returned by getNewsData; NOTHING is never returned.
	 */
	public interface NetState{
		public static final int NOTHING = 0;
		public static final int SUCCESS = 1;
		public static final int FAIL = 2;
		public static final int LATEST = 3;
	}
	
	/**
	 * 透過 getarticle.asp 取得最新的小我們類型發文
	 * getarticle.asp?id=xxx , xxx= News table 裡面最大的 uid
	 * @return 0>無動作 1>成功 2>失敗 3>已經是最新的
	 */
	public static int getNewsData(Context cnt)
	{
		// Starts as SUCCESS and only becomes LATEST when the parse produced no items; a failed
		// request reports FAIL.
		int nNetState = NetState.SUCCESS;
		// The server is asked only for items above this uid, so items already stored are normally
		// not sent again.
		int maxid = DBUtil.News.getMaxUid(cnt);				// 從 client db 拿出目前的最大 id cnt 參數 db 用
		String url = "http://news-server.example/app/news/getarticle.asp?id=" + maxid; 
		
		// True means only that the server answered 200; an empty or unparsable body leaves
		// mAllList empty and leads to LATEST below rather than FAIL.
		if(getXmlFromServer(cnt, url))
		{
			HashMap<String, String> map;
			
			SQLiteDatabase db = Utils.getDB(cnt);
			for(int i=0; i<mAllList.size(); i++)
			{
				map = mAllList.get(i);
				if(map != null && map.size() > 0)
				{
					String uid="", desc="", title="", articleUrl="";
					int kind = 0;
					ContentValues cv = new ContentValues();
					// Keys are lowercase because getXmlItem lowercases tag names, so an element
					// written as KName still lands under kname.
					uid = map.get("id").trim();
					desc = map.get("kdesc").trim();
					title = map.get("kname").trim();
					articleUrl = map.get("kurl").trim();
					// kpic holds comma-separated file names; for example a.jpg,b.jpg downloads
					// both and stores a.jpg as the cover.
					String pic = map.get("kpic").trim();
					
					kind = Utils.toInt(map.get("kkind"));
					
					if(uid != null)
					{
						// All pictures are fetched before the duplicate check below, so an item
						// whose uid is already stored still downloads them again.
						if(pic != null && pic.length() > 0)
						{
							// 先把所有圖片下載到本地端, 任一張失敗就中止
							String[] newPics = pic.split(",");
							boolean bContinue = false;
							for(int x=0; x<newPics.length&&!bContinue; x++)
							{
								// Rejects names that resolve outside the news picture folder, such
								// as ../x.jpg, before anything is written to disk.
								if(!isInsideFolder(FileUtil.FILE_NEWS_PATH, newPics[x]))
								{
									// Returning here skips the clearing of the static lists;
									// items already inserted stay in the table.
									db.close();
									return NetState.FAIL;
								}
								String newPicUrl = "http://news-server.example/app/news/article/" + newPics[x];
								boolean OK = FileUtil.saveToExternal(FileUtil.returnStream(newPicUrl),FileUtil.FILE_NEWS_PATH+newPics[x]);
								if(!OK)
								{
									db.close();
									return NetState.FAIL;
								}
							}
							
							try {
								// An existing row with the same uid skips the item through
								// continue, so a uid is not inserted twice by this loop.
								Cursor cursor = db.rawQuery("select * from news where uid=?", new String[]{uid});
								if(cursor != null)
								{
									if(cursor.moveToFirst())
									{
										if(cursor.getCount() > 0){
											int num = cursor.getCount();
											if(num>0){
												cursor.close();
												continue;
											}											
										}
									}
								}
									
								cv.put("uid", uid);
								cv.put("desc", desc);
								cv.put("title", title);
								cv.put("cover", newPics[0]);				// 目前不回傳圖的 base64 , 預覽圖先用 table 的 pic 那個欄位
								cv.put("url", articleUrl);
								cv.put("category", kind);
								// New rows start with state 1 and favorite 0; AContent later
								// switches favorite between 0 and 1.
								cv.put("state", 1);
								cv.put("favorite", 0);
								db.insert("news", null, cv);
								cursor.close();										
							} catch (Exception e) {
								e.printStackTrace();
								Log.e("KUT", "Error: " + e.getMessage());
								db.close();
								return NetState.FAIL;
							}
						}
						else
						{
							try {
								Cursor cursor = db.rawQuery("select * from news where uid=?", new String[]{uid});
								if(cursor != null){
									if(cursor.moveToFirst()){
										if(cursor.getCount() > 0){
											int num = cursor.getCount();
											if(num>0){
												cursor.close();
												continue;
											}
										}
									}
								}
									
								cv.put("uid", uid);
								cv.put("desc", desc);
								cv.put("title", title);
								// Here pic is the trimmed kpic text with nothing in it, so the
								// cover is stored empty.
								cv.put("cover", pic);				// 目前不回傳圖的 base64 , 預覽圖先用 table 的 pic 那個欄位
								cv.put("url", articleUrl);
								cv.put("category", kind);
								cv.put("state", 1);
								cv.put("favorite", 0);
								db.insert("news", null, cv);
								cursor.close();										
							} catch (Exception e) {
								e.printStackTrace();
								Log.e("KUT", "Error: " + e.getMessage());
								db.close();
								return NetState.FAIL;
							}							
						}
					}
				}
			}
			// Reached only when no item failed; every FAIL return above closes the database itself.
			db.close();
		}
		else
			return NetState.FAIL;
		
		if(mDataList != null)
			mDataList.clear();
		
		if(mAllList != null){
			int nCount = mAllList.size();
			// LATEST only when the parse yielded no items at all; if every item was already stored
			// the result is still SUCCESS.
			if(nCount <= 0)
				nNetState = NetState.LATEST;
			mAllList.clear();
		}			
		
		return nNetState;
		
	}
	
	/**
	 * Resolves both paths canonically so .. segments and symbolic links are followed; appending x
	 * and taking the parent gives the folder itself when base ends with a separator. Example: base
	 * /data/n/ and name ../a.jpg resolve to /data/a.jpg, which lacks the /data/n/ prefix, so
	 * false; any IOException also gives false.
	 */
	private static boolean isInsideFolder(String base, String name) {
		try {
			File dir = new File(base + "x").getCanonicalFile().getParentFile();
			File target = new File(base + name).getCanonicalFile();
			// The trailing separator keeps a sibling such as /data/news2 from matching the prefix
			// /data/news.
			String prefix = dir.getPath().endsWith(File.separator) ? dir.getPath() : dir.getPath() + File.separator;
			return target.getPath().startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Sends a POST with no body and, on status 200, parses the response into mAllList; every
	 * exception is logged and turns into false.
	 */
	public static boolean getXmlFromServer(Context cnt, String strUrl) {
		boolean bOK = false;
		HttpPost httpRequest = new HttpPost(strUrl);
		
		try
		{
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				// The boolean from requestXml is ignored, so true here does not mean any item was
				// found.
				requestXml(cnt, httpResponse.getEntity().getContent());
				bOK = true;
			}
			
        } catch (ClientProtocolException ex){
        	bOK = false;
        	Log.e("Error",String.format("Error: ServerLib->ClientProtocolException  %s",ex.getMessage()));
        	ex.printStackTrace();
        } catch (IOException ex){
        	bOK = false;
        	Log.e("Error",String.format("Error: ServerLib->ClientProtocolException  %s",ex.getMessage()));
        	ex.printStackTrace();
        } catch (Exception ex) {
        	bOK = false;
        	Log.e("Error",String.format("Error: ServerLib->ClientProtocolException  %s",ex.getMessage()));
        	ex.printStackTrace();
        }		
		
		return bOK;
	}
	
	/**
	 * Parses the stream as UTF-8 and reports whether at least one item was collected; every
	 * exception yields false.
	 */
	public static boolean requestXml(Context context,InputStream input) {
    	
		try {
			if(input != null)
			{
				XmlPullParser xmlParser = Xml.newPullParser();
                if(input!=null){
                	xmlParser.setInput(input, "UTF-8");
                	parserXml(xmlParser);
                	if(mAllList != null && mAllList.size()>0)
                		return true;
                	else
                		return false;
                }
                else
                	return false;
			}
			return false;

        } catch (FileNotFoundException e) {
        	e.printStackTrace();
        	return false;
        } catch (XmlPullParserException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}		
	}
	
	/**
	 * Walks the whole document, handing each item start tag, in any letter case, to getXmlItem;
	 * other tags and text outside an item are passed over.
	 */
	private static boolean parserXml(XmlPullParser xmlParser)
			throws XmlPullParserException, IOException{
		boolean bOK = true ;
		
		if(mDataList != null)
    		mDataList.clear();
		
		if(mAllList != null)
			mAllList.clear();
		
    	try {
    		
	        while (bOK){
	        	int nEvent = xmlParser.next();
				
				if (nEvent == XmlPullParser.END_DOCUMENT)
					break;

				switch (nEvent) {
				case XmlPullParser.START_TAG:
					String xmlTag = xmlParser.getName();
				    if (xmlTag.equalsIgnoreCase(XML_ITEM)) {
				    	try {
				    		// A failure inside one item is logged and the walk goes on from
				    		// wherever the parser stopped, so that item is dropped but later ones
				    		// can still be read.
				    		getXmlItem(xmlParser);
				    	} catch (XmlPullParserException e) {
				    		e.printStackTrace();
				    	} catch (IOException e) {
				    		e.printStackTrace();
				    	}
				    }
					break;
				}
	        }
    	}catch(Exception ex)
    	{
    		// Any other failure ends the walk but keeps the items read so far; the method still
    		// returns true.
    		ex.printStackTrace();
    	}
    	
    	return true;
	}
	
	/**
	 * Reads the children of one item until its end tag, mapping each lowercased tag name to its
	 * text; a repeated child keeps the last value. Example:
	 * <item><ID>5</ID><kname>T</kname></item> gives {id=5, kname=T}.
	 */
	private static void getXmlItem(XmlPullParser xmlParser) 
			throws XmlPullParserException, IOException {
		boolean bOK = true;
		HashMap<String,String> datalist = new HashMap<String,String>();
		
		while (bOK){
			int nEvent = xmlParser.next();
			if (nEvent == XmlPullParser.END_DOCUMENT)
				break;
			
			switch (nEvent) {
			case XmlPullParser.START_TAG:
				String key = xmlParser.getName().toLowerCase();
				
				try{
					// nextText fails on a child that holds further elements; that child is skipped
					// and the rest of the item is still read.
					String val = xmlParser.nextText();
					datalist.put(key, val);
				}catch(Exception ex)
		    	{
		    		ex.printStackTrace();
		    	}
				
				break;
			case XmlPullParser.END_TAG:
				if (xmlParser.getName().equalsIgnoreCase(XML_ITEM)) {
					// The map is stored only on the closing item tag; if the document ends first,
					// the partial item is discarded.
					mAllList.add(datalist);
					bOK = false;
				}
				break;
			}
		}	
	}
	
    /**
     * Sends the paired name and value arrays as a UTF-8 form POST, leaving out pairs whose value
     * is null or empty, and returns true only for status 200 with a body containing OK.
     */
    public static boolean sendPostDataToServer(Context cnt,String strUrl, String strParamName[], String strParamVal[]) 
    {
		boolean bOK = false;
		
		HttpPost httpRequest = new HttpPost(strUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		for(int i=0; i<strParamName.length; i++) {
			try {
				// A value array shorter than the name array throws here; the exception is caught
				// and that name is skipped.
				if(strParamVal[i] != null && strParamVal[i].length() > 0) {
					params.add(new BasicNameValuePair(strParamName[i], strParamVal[i]));
				}
			} 
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		
		try {
			HttpEntity httpentity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			httpRequest.setEntity(httpentity);

			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
	        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	             String strResult = EntityUtils.toString(httpResponse.getEntity());
	             if (strResult != null && strResult.length() > 0) {
	            	 	
	            	 // Case-sensitive substring test: a body such as OK or Result OK counts as
	            	 // success, while ERROR, ok or an empty body leaves false.
	            	 if(strResult.indexOf("OK")<0)
	            	 {
	            		if(strResult.equalsIgnoreCase("ERROR"))
	            		{
	            			//ERROR 傳 0 , 應該也是失敗.
	            		}
	            	 }
	            	 else
	            		 bOK = true;	             
	             }
	        }		
		} 
		catch (ClientProtocolException e) {
			e.printStackTrace();
		} 
		catch (IOException e) {
			e.printStackTrace();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return bOK;
    }
    
    /**
     * Form-POSTs every pair, null values included, and returns the response body for status 200,
     * or an empty string on any other status, an empty body or an exception.
     */
    public static String sendXmlDataToServer(String strUrl,String requestParam[], String requestVal[]) {
    	StringBuffer strResponse = new StringBuffer();
		HttpPost httpRequest = new HttpPost(strUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		for(int i=0; i<requestParam.length; i++) {
			try {
				params.add(new BasicNameValuePair(requestParam[i], requestVal[i]));
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		
		try {
			HttpEntity httpentity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			httpRequest.setEntity(httpentity);

			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
	        if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	             String strResult = EntityUtils.toString(httpResponse.getEntity());
	             if (strResult != null && strResult.length() > 0) {
	            	 strResponse.append(strResult);
	             }
	        }
		}
		catch(ClientProtocolException e) {
			e.printStackTrace();
		}
		catch(IOException e) {
			e.printStackTrace();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return strResponse.toString();
    }
	
}
