/*
 * Fixed-point arithmetic in 16.16 format, where n is stored as n << 16, plus integer square roots;
 * for example, fromInt(3) is 196608, and toInt drops the fraction by shifting back.
 */
package unnamed;

public final class MathUtil
{
  public static final int ONE = fromInt(1);
  public static final int TEN = fromInt(10);
  public static final int TWENTY = fromInt(20);
  public static final int FORTY_FIVE = fromInt(45);
  public static final int NINETY = fromInt(90);
  /**
   * divide shifts the dividend first, so divide(1, 2) is 32768, which is 0.5.
   */
  public static final int HALF = divide(1, 2);
  public static final int FIFTH = divide(1, 5);
  public static final int TENTH = divide(1, 10);
  public static final int THOUSANDTH = divide(1, 1000);
  public static final int TWO_THIRDS = divide(2, 3);
  public static final int THREE_QUARTERS = divide(3, 4);
  public static final int NINE_TENTHS = divide(9, 10);
  public static int[] sinTable = new int[360];
  public static int[] cosTable = new int[360];
  
  public static int toInt(int value) { return value >> 16; }

  public static int fromInt(int value) { return value << 16; }

  public static int divide(int a, int b) { return (a << 16) / b; }

  /**
   * Computes multiplicand * b / a as fixed point; dividing first keeps the intermediate value
   * small.
   */
  public static int ratioTimes(int multiplicand, int a, int b) { return multiply(divide(multiplicand, a), fromInt(b)); }

  /**
   * The product is taken in long before shifting back, so it does not overflow 32 bits.
   */
  public static int multiply(long a, long b) { return (int) (a * b >> 16); }

  /**
   * Unlike divide, this widens to long before shifting, so a large a keeps its high bits.
   */
  public static int divideLong(int a, int b) { return (int) (((long) a << 16) / b); }

  /**
   * Digit-by-digit binary root of the integer part only; the result is the floor with no fraction,
   * so fromInt(10) gives fromInt(3).
   */
  public static int sqrt(int num)
  {
    int number = num >> 16; // Get integer part
    long root = 0;
    long candidate = 0;

    // The trial bit starts at 2^56 and drops two bit positions per step.
    for (long testDivisor = 72057594037927936L; testDivisor != 0; testDivisor >>= 2)
    {
      candidate = root + testDivisor;
      root >>= 1;
      if (candidate <= number)
      {
        number -= candidate;
        root += testDivisor;
      }
    }

    return (int) (root << 16);
  }

  public static int hypot(long x, long y)
  {
    long radCandidate = 0;
    // Each square is rescaled to fixed point, the two are summed, then the sum is cut to an
    // integer before the root.
    long target = (x * x >> 16) + (y * y >> 16);
    target >>= 16; // Get integer part

    long testDivisor = 268435456; // 2^28

    while (testDivisor != 0)
    {
      long candidate = radCandidate + testDivisor;
      radCandidate >>= 1;
      if (candidate <= target)
      {
        target -= candidate;
        radCandidate += testDivisor;
      }
      testDivisor >>= 2;
    }

    return fromInt((int) Math.abs(radCandidate)); // back to fixed point
  }
}
