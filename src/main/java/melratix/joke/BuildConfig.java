package melratix.joke;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
