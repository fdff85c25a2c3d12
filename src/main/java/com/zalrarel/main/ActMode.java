package com.zalrarel.main;

/**
 * Modes that AIndex passes to MainMenu.launchActivity with its own intent: MySize for the size
 * screen and HotLevel1 to HotLevel4 for the four hot categories.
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
