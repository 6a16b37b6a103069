/*
 * Turns an HTTP date header into a Date by trying three fixed patterns in order, each read in US
 * English and GMT. The first pattern that consumes the whole string wins, and the method throws if
 * none does.
 */
package vendor.http.client.impl.date;

import org.copy.apache.http.cookie.DateParseException;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads HTTP dates in the three forms of RFC 2616: RFC 1123, RFC 1036 and asctime.
 */
public class HttpDateParser {
    public static final String PATTERN_RFC1123 = "EEE, dd MMM yyyy HH:mm:ss zzz";
    public static final String PATTERN_RFC1036 = "EEEE, dd-MMM-yy HH:mm:ss zzz";
    public static final String PATTERN_ASCTIME = "EEE MMM d HH:mm:ss yyyy";

    private static final String[] PATTERNS = {PATTERN_RFC1123, PATTERN_RFC1036, PATTERN_ASCTIME};
    private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

    /** Two-digit RFC 1036 years fall within 80 years before and 20 after today. */
    public static Date parse(String dateValue) throws DateParseException {
        for (String pattern : PATTERNS) {
            // A new SimpleDateFormat is made for every attempt, because instances hold parse state
            // and must not be shared across threads.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(GMT);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(dateValue, position);
            // Requiring the position to reach the end rejects trailing text. For example, an RFC
            // 1123 date followed by extra words fails this pattern, and the loop moves on to the
            // next one.
            if (date != null && position.getIndex() == dateValue.length()) {
                return date;
            }
        }
        // When no pattern matches, the exception message carries the input unchanged.
        throw new DateParseException("Unable to parse the date " + dateValue);
    }
}
