package waba.util;

/**
 * Stand-in for the platform library's IntVector class; holds only the members this project calls.
 * A list of ints that grows as values are added.
 */
public class IntVector
{
   /**
    * The values; only the first size() are in use.
    */
   public int[] items;

   private int count;

   public IntVector(int capacity)
   {
      items = new int[capacity];
   }

   public void add(int value)
   {
      if (count == items.length)
      {
         int[] bigger = new int[items.length * 2 + 1];
         System.arraycopy(items, 0, bigger, 0, count);
         items = bigger;
      }
      items[count++] = value;
   }

   public int size()
   {
      return count;
   }
}
