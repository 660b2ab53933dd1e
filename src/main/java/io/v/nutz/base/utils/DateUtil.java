/*
 * Gives the current local time as text for columns stored as strings, such as signInDateTime in
 * signIn.
 */
package io.v.nutz.base.utils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class DateUtil {
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Now, as yyyy-MM-dd HH:mm:ss.
     */
    public static String getDateTime() {
        // LocalDateTime.now() reads the JVM's default time zone.
        return LocalDateTime.now().format(DATE_TIME);
    }
}
