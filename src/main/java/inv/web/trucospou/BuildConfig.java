package inv.web.trucospou;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
