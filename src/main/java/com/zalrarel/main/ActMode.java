package com.zalrarel.main;

/**
 * Values of the "category" extra that ATailored reads to pick its page.
 */
public interface ActMode {
	
	// activity mode
	int MySize = 0;
    int HotLevel1 = 1;
    int HotLevel2 = 2;
    int HotLevel3 = 3;
    int HotLevel4 = 4;
    int HOME = 5;
}
