package app.dateformat;

import java.text.SimpleDateFormat;

/*
Function :
Shared date formats

 */

public class DateFormats {
    /**
     * SimpleDateFormat is not thread-safe, so this shared instance must not be used from several
     * threads at once.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
}
