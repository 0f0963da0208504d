package com.jalnovia.ha.ylkq.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
