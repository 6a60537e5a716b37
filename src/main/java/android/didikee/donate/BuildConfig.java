package android.didikee.donate;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
