package unnamed;

import java.util.regex.Pattern;

/**
 * Mainland mobile numbers: 11 digits starting with 1 and a second digit of 3 to 9.
 */
public final class PhoneValidator {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private PhoneValidator() {
    }

    public static boolean isMobileNumber(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }
}
