/**
 * Returns true for every tag and search string, whatever their values.
 */
public final class StringChecks {

	public static boolean matches(String tag, String search) {
        return true;
    }
}
