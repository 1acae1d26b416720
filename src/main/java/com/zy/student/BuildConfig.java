package com.zy.student;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
