/*
 * Shared number and date formatting and parsing helpers. Every DecimalFormat uses US symbols, so
 * the decimal separator is a dot whatever the locale. Parsing helpers return a fallback for empty
 * input and fall back to 0.0 or a default when the text cannot be parsed.
 */
package fr.meldator.irap.pt.client.controller.common;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Formatter
{

    /**
     * The "#" patterns drop trailing zeros: "#.##" formats 3.14159 as "3.14" and 2.0 as "2", while
     * "0.0" always shows one decimal, giving "2.0". getFormatter and getFormatter2D use the same
     * pattern.
     */
    private static final DecimalFormat decimalFormatter0D = new DecimalFormat("#", new DecimalFormatSymbols(Locale.US));                
    private static final DecimalFormat decimalFormatter = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
    private static final DecimalFormat decimalFormatter1DFixed = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));    
    private static final DecimalFormat decimalFormatter1D = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));                    
    private static final DecimalFormat decimalFormatter2D = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
    private static final DecimalFormat decimalFormatter3D = new DecimalFormat("#.###", new DecimalFormatSymbols(Locale.US));
    private static final DecimalFormat decimalFormatter4D = new DecimalFormat("#.####", new DecimalFormatSymbols(Locale.US));
    private static final DecimalFormat decimalFormatterExp = new DecimalFormat("#.##E0" , new DecimalFormatSymbols(Locale.US));

    public static DecimalFormat getFormatter()
    {
        return decimalFormatter;
    }
    
    public static DecimalFormat getFormatter0D()
    {
        return decimalFormatter0D;
    }

    public static DecimalFormat getFormatter1DFixed()
    {
        return decimalFormatter1DFixed;
    }

    public static DecimalFormat getFormatter1D()
    {
        return decimalFormatter1D;
    }
    
    public static DecimalFormat getFormatter2D()
    {
        return decimalFormatter2D;
    }
    
    public static DecimalFormat getFormatter3D()
    {
        return decimalFormatter3D;
    }
    
    public static DecimalFormat getFormatter4D()
    {
        return decimalFormatter4D;
    }
    
    public static DecimalFormat getFormatterExp()
    {
        return decimalFormatterExp;
    }
    
    /**
     * A new SimpleDateFormat is built per call, in the JVM default zone, which EntryApp sets to
     * UTC.
     */
    public static SimpleDateFormat getSdf()
    {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    }
    
    public static SimpleDateFormat getTdf()
    {
        // A line break separates date and time, for display on two lines.
        return new SimpleDateFormat("yyyy-MM-dd\n'T'HH:mm:ss");
    }

    public static String toSdf(final Calendar calendar)
    {
        return (calendar == null) ? null : getSdf().format(calendar.getTime());
    }
    
    public static String toSdf(final Date date)
    {
        return (date == null) ? null : getSdf().format(date);
    }
    
    public static String toDecimal(final Double number, DecimalFormat form)
    {
        return (number == null) ? null : form.format(number);
    }

    public static String toDecimal(final Double number)
    {
        return (number == null) ? null : getFormatter().format(number);
    }

    public static String toDecimal1D(final Double number)
    {
        return (number == null) ? null : getFormatter1D().format(number);
    }

    public static String toDecimal0D(final Double number)
    {
        return (number == null) ? null : getFormatter0D().format(number);
    }
    
    public static String toDecimal4D(final Double number)
    {
        return (number == null) ? null : getFormatter4D().format(number);
    }
    
    public static String toDecimalExp(final Double number)
    {
    	return (number == null) ? null : getFormatterExp().format(number);
    }

    /**
     * Null or empty text returns the given value, but text that cannot be parsed returns 0.0, not
     * the given value. DecimalFormat.parse reads a leading number, so "12abc" gives 12.0, and
     * extra decimals are kept, so "1.2345" gives 1.2345.
     */
    public static Double toDouble(String txt, Double value)
    {
        Double number = 0.0;

        try
        {
            if(txt == null || txt.isEmpty())
            {
                return value;
            }

            number = getFormatter().parse(txt).doubleValue();
        }
        catch(ParseException e)
        {

        }
        return number;
    }
    
    public static Double toDouble(String txt)
    {
        return toDouble(txt, 0.0);
    }

    /**
     * Both empty and unparsable text give 0.0.
     */
    public static Double toDouble1D(String txt)
    {
        Double number = 0.0;

        try
        {
            if(txt == null || txt.isEmpty())
            {
                return number;
            }

            number = getFormatter1D().parse(txt).doubleValue();
        }
        catch(ParseException e)
        {

        }
        return number;
    }
    
    public static Double toDouble1D(String txt, double defaultValue)
    {
        Double number = defaultValue;

        try
        {
            if(txt == null || txt.isEmpty())
            {
                return number;
            }

            number = getFormatter1D().parse(txt).doubleValue();
        }
        catch(ParseException e)
        {

        }
        return number;
    }
    
    public static Double toDouble4D(String txt)
    {
        Double number = 0.0;

        try
        {
            if(txt == null || txt.isEmpty())
            {
                return number;
            }

            number = getFormatter4D().parse(txt).doubleValue();
        }
        catch(ParseException e)
        {

        }
        return number;
    }
}
