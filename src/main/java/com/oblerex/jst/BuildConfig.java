package com.oblerex.jst;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
