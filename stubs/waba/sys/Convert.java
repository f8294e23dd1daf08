package waba.sys;

/**
 * Stand-in for the platform library's Convert class; holds only the members this project calls.
 */
public final class Convert
{
   public static String toString(int i)
   {
      return String.valueOf(i);
   }

   public static String toString(long l)
   {
      return String.valueOf(l);
   }

   public static String toString(double d)
   {
      return String.valueOf(d);
   }
}
