package unnamed;

import java.util.regex.Pattern;

/**
 * Password rule of the password screens: 6 to 20 characters from letters and digits, with at
 * least one of each.
 */
public final class ValidateUtils {

    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{6,20}$");

    private ValidateUtils() {
    }

    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }
}
