/*
 * DateFormat that always writes ISO 8601 in UTC but reads several layouts, trying them in turn
 * until one succeeds. Parsing ignores the ParsePosition and returns null when every layout fails;
 * the single-argument parse turns that null into a ParseException. The Joda formatters it holds
 * are immutable, and clone hands back the same instance rather than a copy.
 */
package com.branovex.drmtoday.util.jackson;

import com.fasterxml.jackson.databind.util.ISO8601Utils;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class FallbackDateFormat extends DateFormat {
    private static final long serialVersionUID = 1L;
    private static final DateTimeFormatter ISO_FORMAT_PARSER = ISODateTimeFormat.dateTimeParser();
    private static final DateTimeFormatter ISO_FORMAT = ISODateTimeFormat.dateTime();

    @Override
    public StringBuffer format(Date date, StringBuffer buffer, FieldPosition fieldPosition) {
        StringBuffer toAppendTo;
        // A null buffer gets a new one; the fieldPosition argument is not used.
        if (buffer == null) {
            toAppendTo = new StringBuffer();
        } else {
            toAppendTo = buffer;
        }
        // Wrapping the Date in a UTC DateTime makes the output independent of the default time
        // zone; ISO_FORMAT prints milliseconds and the offset.
        ISO_FORMAT.printTo(toAppendTo, new DateTime(date, DateTimeZone.UTC));
        return toAppendTo;
    }

    @Override
    public Date parse(String source) throws ParseException {
        final Date date = parse(source, new ParsePosition(0));
        if (date == null) {
            throw new ParseException("Unparseable date: \"" + source + "\"", 0);
        }
        return date;
    }

    @Override
    public Date parse(String s, ParsePosition pos) {
        Date date = null;
        try {
            DateTime dateTime = ISO_FORMAT_PARSER.parseDateTime(s);
            date = dateTime.toDate();
        } catch (Exception ignored) {
        }

        if (date == null) {
            try {
                // The second layout is the one produced by Date.toString, with English day and
                // month names. A new SimpleDateFormat is built on each call, so no parser state is
                // shared.
                date = createJavaFormat().parse(s);
            } catch (Exception ignored) {
            }
        }

        if (date == null) {
            try {
                date = ISO8601Utils.parse(s, new ParsePosition(0));
            } catch (ParseException ignored) {
            }
        }
        return date;
    }

    private static DateFormat createJavaFormat() {
        return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
    }

    @Override
    public final Object clone() {
        return this;
    }
}
