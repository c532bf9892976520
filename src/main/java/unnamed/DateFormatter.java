package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date text and epoch milliseconds in the device's time zone.
 */
public final class DateFormatter {
    private static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private DateFormatter() {
    }

    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * A server time ("yyyy-MM-dd HH:mm:ss") in the form the lists show, without seconds; other text is kept as is.
     */
    public static String format(String serverTime) {
        try {
            Date date = new SimpleDateFormat(SERVER_PATTERN, Locale.CHINA).parse(serverTime);
            return format(date.getTime(), "yyyy-MM-dd HH:mm");
        } catch (ParseException | RuntimeException e) {
            return serverTime;
        }
    }

    /**
     * 0 when the text is missing or does not fit the pattern.
     */
    public static long parseToMillis(String text, String pattern) {
        if (text == null) return 0L;
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text).getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }

    public static boolean isToday(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }
}
