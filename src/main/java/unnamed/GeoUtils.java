/*
 * Converts between microdegree coordinates, map x/y units and pixel or meter distances, and offers
 * string and stream helpers. Coordinates go through formatCoord as decimal text, are parsed into
 * FixedMath values and are scaled by the per-degree or per-radian constants. y uses the Mercator
 * formula, which yToLatitude inverts for yToMicro and for the cosine correction in the pixel/meter
 * conversions. splitQuoted and trimQuoted split lists whose fields may be single-quoted.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public final class GeoUtils
{
    private static final long unitsPerDegree = FixedMath.parse("46603.3777777");
    
    private static final long unitsPerRadian = FixedMath.parse("2670176.7204375");
    
    private static final long[] zoomResolutions;
    
    static
    {
        // The index is the zoom level. Zoom 0 gets a fixed base, and each later entry scales the
        // previous one by the ratio of consecutive ScaleTable.scales, multiplying before dividing
        // so the integer division loses less.
        zoomResolutions = new long[ScaleTable.scales.length];
        zoomResolutions[0] = 19492438016L;
        for (int i = 1; i < zoomResolutions.length; ++i)
        {
            zoomResolutions[i] = zoomResolutions[i - 1] * ScaleTable.scales[i]
                    / ScaleTable.scales[i - 1];
        }
        
    }
    
    /**
     * The sign is written first so division and remainder work on the magnitude, and the fraction
     * is zero-padded to six digits: 12345678 gives "12.345678" and -5 gives "-0.000005".
     */
    public static String formatCoord(int value)
    {
        StringBuffer buffer = new StringBuffer();
        if (value < 0)
        {
            buffer.append('-');
            value = -value;
        }
        buffer.append(value / 1000000);
        buffer.append('.');
        String frac = String.valueOf(value % 1000000);
        for (int i = 0; i < 6 - frac.length(); ++i)
        {
            buffer.append('0');
        }
        buffer.append(frac);
        return buffer.toString();
    }
    
    /**
     * Adding 180 degrees before scaling by unitsPerDegree puts x at 0 for longitude -180, growing
     * eastward; xToMicro reverses these steps.
     */
    public static long microToX(int micro)
    {
        String value = formatCoord(micro);
        return FixedMath.toInteger(FixedMath.multiply(unitsPerDegree,
                FixedMath.parse(value) + FixedMath.fromInteger(180)));
    }
    
    public static int xToMicro(long x)
    {
        return (int) FixedMath
                .toInteger(FixedMath.multiply(FixedMath.divide(
                        FixedMath.fromInteger((x << 7) / 128),
                        unitsPerDegree)
                        - FixedMath.fromInteger(180),
                        FixedMath.fromInteger(1000000)));
    }
    
    /**
     * The shift by 7 and the division by 256 amount to pixels * resolution / 2. The cosine of the
     * latitude at y then shrinks the distance away from the equator, and metersToPixels divides by
     * the same two factors.
     */
    public static long pixelsToMeters(int pixels, int zoom, long y)
    {
        long x = FixedMath.fromInteger(((pixels << 7) * zoomResolutions[zoom]) / 256);
        return FixedMath.toInteger(FixedMath.multiply(x,
                FixedMath.cos(yToLatitude(y))));
    }
    
    public static int metersToPixels(long meters, int zoom, long y)
    {
        long x = FixedMath.fromInteger((((meters << 16) << 8) / 128)
                / zoomResolutions[zoom]);
        return (int) FixedMath.toInteger(FixedMath.divide(x,
                FixedMath.cos(yToLatitude(y))));
    }
    
    /**
     * Parses without floating point. The fraction is cut or zero-padded to six digits, so "12.5"
     * gives 12500000. The sign comes from the text, so "-0.5" gives -500000 even though "-0"
     * parses as 0. When there is a dot, an unparsable part on either side counts as 0; text
     * without a dot must be an integer, or NumberFormatException is thrown.
     */
    public static int parseMicro(String text)
    {
        int dot = text.indexOf('.');
        int micro = 0;
        int whole;
        if (dot >= 0)
        {
            try
            {
                String frac = text.substring(dot + 1);
                int len = frac.length();
                if (len > 6)
                {
                    frac = frac.substring(0, 6);
                }
                else if (len < 6)
                {
                    for (int i = 0; i < 6 - len; ++i)
                    {
                        frac = new StringBuffer().append(frac).append('0')
                                .toString();
                    }
                }
                micro = Integer.parseInt(frac);
            }
            catch (Exception exception)
            {
            }
            try
            {
                whole = 1000000 * Integer.parseInt(text.substring(0, dot));
            }
            catch (Exception exception)
            {
                whole = 0;
            }
        }
        else
        {
            whole = 1000000 * Integer.parseInt(text);
        }
        return text.trim().startsWith("-") ? whole - micro : whole + micro;
    }
    
    /**
     * Quoted separators become '|', and only unquoted ones are counted to size the array. Each
     * piece is then unmasked and passed to trimQuoted, so "a,'b,c',d" split on ',' gives {"a",
     * "b,c", "d"}, and empty pieces come back as null.
     */
    public static String[] splitQuoted(String text, int start, char separator)
    {
        int count = 1;
        boolean quoted = false;
        StringBuffer maskInput = new StringBuffer(text.substring(start));
        // separators inside quotes are masked so they do not split
        for (int i = 0; i < maskInput.length(); ++i)
        {
            if (maskInput.charAt(i) == separator)
            {
                if (quoted)
                {
                    maskInput.setCharAt(i, '|');
                }
                else
                {
                    ++count;
                }
            }
            if (maskInput.charAt(i) == '\'')
            {
                quoted = !quoted;
            }
        }
        String maskOutput = maskInput.toString();
        String[] parts = new String[count];
        int prev = 0;
        int pos = maskOutput.indexOf(separator, 0);
        for (count = 0; pos >= 0; pos = maskOutput.indexOf(separator, prev))
        {
            parts[count] = trimQuoted(maskOutput.substring(prev, pos).replace(
                    '|', separator));
            ++count;
            prev = pos + 1;
        }
        parts[count] = trimQuoted(maskOutput.substring(prev).replace('|', separator));
        return parts;
    }
    
    /**
     * Masking with 255 maps negative bytes to 0-255, and the padding keeps two lowercase digits
     * per byte, so "A" gives "41&en=raw". If UTF-8 is unsupported, the platform default encoding
     * is used.
     */
    public static String toHexEncoded(String text)
    {
        StringBuffer sb = new StringBuffer();
        byte[] bytes;
        try
        {
            bytes = text.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException ex)
        {
            bytes = text.getBytes();
        }
        for (int i = 0; i < bytes.length; ++i)
        {
            if ((255 & bytes[i]) < 16)
            {
                sb.append('0');
            }
            sb.append(Integer.toHexString(255 & bytes[i]));
        }
        sb.append("&en=raw");
        return sb.toString();
    }
    
    /**
     * A null argument is ignored and any IOException is discarded; the other three overloads do
     * the same.
     */
    public static void closeQuietly(InputStream stream)
    {
        if (stream != null)
        {
            try
            {
                stream.close();
            }
            catch (IOException iOException)
            {
            }
        }
    }
    
    public static void closeQuietly(OutputStream stream)
    {
        if (stream != null)
        {
            try
            {
                stream.close();
            }
            catch (IOException iOException)
            {
            }
        }
    }
    
    public static void closeQuietly(Reader reader)
    {
        if (reader != null)
        {
            try
            {
                reader.close();
            }
            catch (IOException iOException)
            {
            }
        }
    }
    
    public static void closeQuietly(Writer writer)
    {
        if (writer != null)
        {
            try
            {
                writer.close();
            }
            catch (IOException iOException)
            {
            }
        }
    }
    
    /**
     * Inverse Mercator, 2*atan(exp(y/unitsPerRadian - pi)) - 90, in degrees: y = pi*unitsPerRadian
     * gives exp(0) = 1, an atan of 45 and a latitude of 0.
     */
    private static long yToLatitude(long y)
    {
        long ed = FixedMath.exp(FixedMath.divide(
                FixedMath.fromInteger((y << 7) / 128), unitsPerRadian)
                - FixedMath.pi);
        long y2 = FixedMath.multiply(FixedMath.atan(ed),
                FixedMath.fromInteger(2));
        return y2 - FixedMath.fromInteger(90);
    }
    
    public static int yToMicro(long y)
    {
        return (int) FixedMath.toInteger(FixedMath.multiply(yToLatitude(y),
                FixedMath.fromInteger(1000000)));
    }
    
    /**
     * Mercator: ln(tan(45 + lat/2)) + pi, scaled by unitsPerRadian, so the equator lands at
     * pi*unitsPerRadian and y grows northward, matching yToLatitude.
     */
    public static long microToY(int micro)
    {
        String value = formatCoord(micro);
        long y = FixedMath.tan(FixedMath.fromInteger(45)
                + FixedMath.divide(FixedMath.parse(value),
                        FixedMath.fromInteger(2)));
        long y2 = FixedMath.ln(y) + FixedMath.pi;
        return FixedMath.toInteger(FixedMath.multiply(unitsPerRadian, y2));
    }
    
    /**
     * A leading quote drops both the first and the last character, and an empty result becomes
     * null, so "  " and "''" give null while " 'x' " gives "x".
     */
    private static String trimQuoted(String text)
    {
        text = text.trim();
        if (text.length() > 0)
        {
            if (text.charAt(0) == '\'')
            {
                text = text.substring(1, text.length() - 1);
                if (text.length() > 0)
                {
                    return text;
                }
                else
                {
                    return null;
                }
            }
            else
            {
                return text;
            }
        }
        else
        {
            return null;
        }
    }
}
