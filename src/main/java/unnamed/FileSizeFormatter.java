package unnamed;

import java.util.Locale;

/**
 * A byte count as the download dialog shows it: "512B", "1.2KB", "3.4MB", "1.0GB".
 */
public final class FileSizeFormatter {

    private FileSizeFormatter() {
    }

    public static String format(long size) {
        if (size < 0) {
            return "未知";
        }
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }
}
