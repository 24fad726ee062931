package ru.almelor.and.app.flashoncall;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
