package waba.util;

import java.util.HashMap;

/**
 * Stand-in for the platform library's IntHashtable class; holds only the members this project
 * calls. Maps int keys to int values.
 */
public class IntHashtable
{
   private HashMap<Integer, Integer> map;

   public IntHashtable(int capacity)
   {
      map = new HashMap<Integer, Integer>(capacity);
   }

   public void put(int key, int value)
   {
      map.put(key, value);
   }

   /**
    * Returns the value stored under key, or -1 when the key is absent.
    */
   public int get(int key)
   {
      Integer value = map.get(key);
      return value == null ? -1 : value;
   }
}
