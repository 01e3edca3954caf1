package com.example.sfshop;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
