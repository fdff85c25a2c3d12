/*
 * Holds one row of the item table as package-private fields with zero or null defaults.
 */
package com.zalrarel.main;

public class ItemData {
	int nID        = 0;
	int nCategory  = 0;
	int nPrice     = 0;
	int nSize1     = 0;
	int nSize2     = 0;
	int nSize3     = 0;
	int nSize4     = 0;
	int nSize5     = 0;
	int nSize6     = 0;
	
	String strBrand = null;
	String strDate  = null;
	String strSize  = null;
	String strPic   = null;
}
