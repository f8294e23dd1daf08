package waba.sys;

/**
 * Stand-in for the platform library's Vm class; holds only the member this project calls.
 */
public final class Vm
{
   /**
    * Copies count elements of the array src, from srcPos on, into the array dst at dstPos.
    */
   public static void copyArray(Object src, int srcPos, Object dst, int dstPos, int count)
   {
      System.arraycopy(src, srcPos, dst, dstPos, count);
   }
}
