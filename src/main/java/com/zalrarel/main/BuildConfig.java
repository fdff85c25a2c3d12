package com.zalrarel.main;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
