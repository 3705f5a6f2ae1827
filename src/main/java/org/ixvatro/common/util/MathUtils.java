package org.ixvatro.common.util;

public class MathUtils {
  /**
   * Return a int random number between min number and max number, the range of returned number is [min, max]
   * Please be attention min and max numbers should be greater or equal to zero and min <= max.
   * 
   * @param min
   *          the smallest number
   * @param max
   *          the max number
   * @return the random number, or -1 if the arguments are invalid
   */
  public static int generateRandom(int min, int max) {
    if (min <= max && min >= 0 && max >= 0) {
      // Math.random is in [0,1), so min=2, max=5 scales by 4 and yields 2 to 5 inclusive.
      return (int) (Math.random() * (max - min + 1)) + min;
    } else {
      return -1;
    }
  }
}
