package it.h3g.trecloud;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
}
