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

    static {
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        new SimpleDateFormat("E-d-MMMM-yy");
        new SimpleDateFormat("dd/MM/yyyy");
        new SimpleDateFormat("dd/MM/yyyy");
        new SimpleDateFormat("dd/MM/yyyy");
        new SimpleDateFormat("MM/dd/yyyy");
        new SimpleDateFormat("HH:mm:ss");
        new SimpleDateFormat("yyyy/MM/dd");
    }
}
