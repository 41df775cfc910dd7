package com.telvozo.format;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The formats of the values shown to the user and printed on tickets.
 */
public class Formats {

    public static final Formats DATE = new Formats(new SimpleDateFormat("dd/MM/yyyy"));
    /**
     * French symbols put a comma before the two fixed decimals, so 41.5 prints as "41,50 €" and 9
     * as "9,00 €".
     */
    public static final Formats CURRENCY = new Formats(new DecimalFormat("0.00 €", DecimalFormatSymbols.getInstance(Locale.FRANCE)));

    private final Format format;

    private Formats(Format format) {
        this.format = format;
    }

    public String formatValue(Object value) {
        return format.format(value);
    }
}
