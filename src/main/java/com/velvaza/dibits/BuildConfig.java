package com.velvaza.dibits;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
