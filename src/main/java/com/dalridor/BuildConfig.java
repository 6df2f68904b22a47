package com.dalridor;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
