package gpr.apps.codboguns;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
