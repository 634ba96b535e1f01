/*
 * Implements signed fixed-point arithmetic on longs with 24 fractional bits, so 1.0 is 2^24, and
 * angles for the trig functions are in degrees. parse and fromInteger build values, and toInteger
 * rounds them back to whole numbers. multiply and divide are the core operations; sqrt, the trig
 * functions, exp and ln build on them. atan reads the public pi field, which the static
 * initializer assigns.
 */
package unnamed;

public final class FixedMath
{

  private static int FRAC_BITS = 24;      //Binary bits in mantissa
  private static int DECIMAL_DIGITS = 8;  //Decimal digits in mantissa
  private static long ONE = 0x1000000;          //1.0
  private static long FRAC_MASK = 16777215L;    //0.99999...
  private static long PRECISION_SCALE = 100000000L;  //10^prec
  private static long ZERO = 0L;          //0
  private static long PI_VALUE = 52707178L;        //3.14159265359
  //e^0 .. e^4
  private static long SERIES_COEFFS[] = {
          ONE, 45605201L, 123967790L, 336979391L, 916004956L
  };
  /**
   * Assigned from PI_VALUE in the static initializer; atan divides by this field, so reassigning
   * it changes atan's degree conversion.
   */
  public static long pi;

  static 
  {
    pi = PI_VALUE;
  }

  /**
   * Rounds half away from zero through roundAway and then drops the fraction bits; negative inputs
   * are mirrored so the shift never floors toward minus infinity, e.g. 2.5 gives 3 and -2.5 gives
   * -3.
   */
  public static long toInteger(long x)
  {
    if(x < ZERO)
      return -(roundAway(-x, 0) >> FRAC_BITS);
    else
      return roundAway(x, 0) >> FRAC_BITS;
  }

  public static long fromInteger(long x)
  {
    return x << FRAC_BITS;
  }

  /**
   * Reads an optional leading '-', an integer part and at most 8 decimal digits (padded or
   * truncated); an empty integer part, as in ".5", counts as zero, while an empty string makes
   * charAt throw.
   */
  public static long parse(String str)
  {
    long result = 0L;
    int start = 0;
    int end = 0;
    if(str.charAt(0) == '-')
      start = 1;
    if((end = str.indexOf('.')) >= 0)
    {
      String num = str.substring(end + 1, str.length());
      for(; num.length() < DECIMAL_DIGITS; num += "0");
      if(num.length() > DECIMAL_DIGITS)
        num = num.substring(0, DECIMAL_DIGITS);
      result = Long.parseLong(num) + 1L;
    } 
    else
    {
      end = str.length();
    }
    
    long intpart = 0L;
    if(start != end)
      intpart = Long.parseLong(str.substring(start, end));
    intpart <<= FRAC_BITS;
    // Decimal digits become binary fraction by multiplying by 2^24 and dividing by 10^8, e.g.
    // "1.5" gives 50000001*2^24/10^8 = 8388608 (0.5), plus 1<<24, totalling 1.5.
    result <<= FRAC_BITS;
    result /= PRECISION_SCALE;
    result = intpart + result;
    if(start == 1)
      result = -result;
    return result;
  }

  private static long max(long a, long b)
  {
    return a >= b ? a : b;
  }

  /**
   * Adds or subtracts 0.5, computed as 5.0/10.0 through divide's whole-divisor path; the r
   * argument plays no part.
   */
  private static long roundAway(long x, int r)
  {
    long rv = 5L << FRAC_BITS;
    rv = divide(rv, 10L << FRAC_BITS);
    if(x < ZERO)
      rv = -rv;
    return x + rv;
  }

  public static long multiply(long a, long b)
  {
    long prod = 0L;
    long al = 0L;
    long bl = 0L;
    long ah = 0L;
    long bh = 0L;
    long cb = 0L;
    int shift = FRAC_BITS;
    long rmask = FRAC_MASK;
    boolean neg = false;
    // A whole-number operand needs no fraction handling, so its integer part scales the other
    // value directly.
    if((a & rmask) == 0L)
      return (a >> shift) * b;
    if((b & rmask) == 0L)
      return a * (b >> shift);
    if((a < 0L) && (b > 0L) || (a > 0L) && (b < 0L))
      neg = true;
    if(a < 0L)
      a = -a;
    if(b < 0L)
      b = -b;
    // Halves both operands until they fit below 2^(63-shift), trading low bits for headroom in the
    // partial products; shift and rmask shrink in step.
    for(; max(a, b) >= 1L << 63 - shift; shift--)
    {
      a >>= 1;
      b >>= 1;
      rmask >>= 1;
    }

    // Splits each operand into integer and fraction parts; the product is int*int plus three cross
    // terms, e.g. 1.5*2.5 gives 2 + 0.25 + 0.5 + 1.0 = 3.75.
    al = a & rmask;
    ah = a & ~rmask;
    bl = b & rmask;
    bh = b & ~rmask;
    prod = (a >> shift) * (b >> shift) << shift;
    cb = al * bl >> shift;
    prod += cb;
    cb = ah * bl >> shift;
    prod += cb;
    cb = al * bh >> shift;
    prod += cb;
    // Restores the bits dropped by the halving loop; a negative result after this is treated as
    // overflow.
    prod <<= FRAC_BITS - shift;
    if(prod < ZERO)
      throw new ArithmeticException("Overflow");
    if(neg)
      prod = -prod;
    return prod;
  }

  public static long divide(long dvd, long dvs)
  {
    long quot = 0L;
    boolean neg = false;
    int shift = FRAC_BITS;
    if(dvs == ONE)
      return dvd;
    // A zero divisor also lands here and raises Java's ArithmeticException from the integer
    // division.
    if((dvs & FRAC_MASK) == 0L)
      return dvd / (dvs >> shift);
    if((dvd < 0L) && (dvs > 0L) || (dvd > 0L) && (dvs < 0L))
      neg = true;
    if(dvd < 0L)
      dvd = -dvd;
    if(dvs < 0L)
      dvs = -dvs;

    // Keeps dvd below 2^(63-shift) so that dvd<<shift cannot overflow; the final shift by 24-shift
    // restores the scale, e.g. 1.0/0.5 gives (2^24<<24)/2^23 = 2^25 = 2.0.
    for(; max(dvd, dvs) >= 1L << 63 - shift; shift--)
    {
      dvd >>= 1;
      dvs >>= 1;
    }

    quot = (dvd << shift) / dvs << FRAC_BITS - shift;
    if(neg)
      quot = -quot;
    return quot;
  }

  private static long abs(long x)
  {
    return x >= 0L ? x : -x;
  }

  private static long sqrt(long num)
  {
    long val = num;
    if(num < ZERO)
      throw new ArithmeticException("Bad Input");
    if(val == 0L)
      return 0L;
    // Newton iteration root = (root + num/root)/2, run a fixed 24 times from (num+1.0)/2.
    long root = (val + ONE) >> 1;
    for(byte i = 0; i < 24; i = (byte)(i + 1))
    {
      root += divide(val, root);
      root >>= 1;
    }
    if(root < ZERO)
      throw new ArithmeticException("Overflow");
    return root;
  }

  private static long sin(long arg)
  {
    long angle = 0L;
    long ArcValue = 0L;
    long sine = 0L;
    long sine2 = 0L;
    angle = arg;
    // Reduces to [0,360) and then folds into [-90,90] using sin(180-a) and sin(a-360), so dividing
    // by 90 gives an argument in [-1,1] for the odd polynomial.
    angle = arg % (360L << FRAC_BITS);
    if(angle < ZERO)
      angle = (360L << FRAC_BITS) + angle;
    if(angle >= 90L << FRAC_BITS && angle < 270L << FRAC_BITS)
      angle = (180L << FRAC_BITS) - angle;
    else
    if(angle >= 270L << FRAC_BITS && angle < 360L << FRAC_BITS)
      angle = - ((360L << FRAC_BITS) - angle);
    ArcValue = angle / 90L;
    sine = multiply(ArcValue, ArcValue);
    sine2 = multiply(-73190L, sine);
    sine2 += 1333581L;
    sine2 = multiply(sine2, sine);
    sine2 -= 10836755L;
    sine2 = multiply(sine2, sine);
    sine2 += 26353564L;
    sine2 = multiply(sine2, ArcValue);
    return sine2;
  }

  public static long cos(long angle)
  {
    return sin((90L << FRAC_BITS) - angle);
  }

  public static long tan(long angle)
  {
    // At 90 degrees cos is zero and divide throws ArithmeticException.
    return divide(sin(angle), cos(angle));
  }

  public static long atan(long tan)
  {
    // tan/sqrt(1+tan^2) is the sine of the wanted angle, so the rest computes an arcsine and
    // rejects magnitudes above 1.0.
    long t = divide(tan, sqrt(ONE + multiply(tan, tan)));
    if(abs(t) > ONE)
      throw new ArithmeticException("Bad Input");
    boolean neg = false;
    if(t < 0L)
      neg = true;
    t = abs(t);
    long arctan = multiply(145103L, t);
    arctan -= 599880L;
    arctan = multiply(arctan, t);
    arctan += 1420468L;
    arctan = multiply(arctan, t);
    arctan -= 3592413L;
    arctan = multiply(arctan, t);
    arctan += 26353447L;
    // The result is in radians; it is then scaled by 180/pi into degrees and given back its sign.
    arctan = pi / 2L - multiply(sqrt(ONE - t), arctan);
    long rvdegres = 180L << FRAC_BITS;
    rvdegres = multiply(rvdegres, neg ? -arctan : arctan);
    return divide(rvdegres, pi);
  }

  public static long exp(long p)
  {
    if(p == 0L)
      return ONE;
    int m = p < 0L ? 1 : 0;
    p = abs(p);
    int p_int = (int)(p >> FRAC_BITS);
    long p_frac = p & FRAC_MASK;
    long result = ONE;
    // The integer part uses repeated factors of SERIES_COEFFS[4] plus one leftover factor, e.g. 6
    // gives e^4*e^2.
    for(int i = 0; i < p_int / 4; i++)
      result = multiply(result, SERIES_COEFFS[4]);

    if(p_int % 4 > 0)
      result = multiply(result, SERIES_COEFFS[p_int % 4]);
    if(p_frac > 0L)
    {
      long sum = 0L;
      long term = ONE;
      long dem = 1L;
      // Taylor series for the fraction with term = p_frac^i and dem = i!; it stops once dem
      // exceeds the raw term (further terms add nothing) or either value overflows.
      for(int i = 0; i < 16; i++)
      {
        sum += term / dem;
        term = multiply(term, p_frac);
        dem *= i + 1;
        if(dem > term || term <= 0L || dem <= 0L)
          break;
      }

      result = multiply(result, sum);
    }
    if(m != 0)
      result = divide(ONE, result);
    return result;
  }

  public static long ln(long x)
  {
    int e = 0;
    long zve = 0L;
    long rv = 0L;
    long ln2 = 11629080L;
    if(x <= ZERO)
      throw new ArithmeticException("Bad Input");
    // Halves x into [1,2), counting e, so ln(x) = e*ln2 + ln(mantissa); for example 4.0 leaves 1.0
    // and returns 2*ln2.
    while(x >= ONE << 1) 
    {
      x >>= 1;
      e++;
    }
    rv = e * ln2;
    // Only inputs below 1.0 reach here with e still zero, so recursing on the reciprocal loses
    // nothing.
    if(x < ONE)
      return -ln(divide(ONE, x));
    x -= ONE;
    long term = 0L;
    long diversor = 1L;
    // Alternating series y - y^2/2 + y^3/3 ..., with y = x-1 in [0,1); zve holds the previous
    // power, and a term of zero ends it early.
    for(; diversor < 20L; diversor += 1L)
    {
      if(zve == ZERO)
        term = x;
      else
        term = multiply(zve, x);
      if(term == 0L)
        break;
      rv += (diversor % 2L != 0L ? 1L : -1L) * term / diversor;
      zve = term;
    }

    return rv;
  }

}
