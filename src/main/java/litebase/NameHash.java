/*
 * Helpers that fill Identifier nodes. They hash names for comparison with the SqlLexer constants,
 * parse numeric literals into a boxed value tagged with its type, and store quoted text. They also
 * bind parameter values. Only the parameter setters set the bound flag; literals stored by bind
 * and store leave it as it was.
 */
package litebase;

/**
 * Computes name hashes and stores values in identifiers. Off the device the value is kept in the
 * identifier's data as its Java object.
 */
final class NameHash
{
   private NameHash() {
   }

   /**
    * Returns the hash of a name: its String.hashCode(), so it can be compared with the SqlLexer
    * *_HASH constants.
    * 
    * @param name
    *           the name
    * @return the hash of the name
    */
   protected static int hash(String name) {
      return name.hashCode();
   }

   /**
    * Returns the same value as hash().
    * 
    * @param name
    *           the name
    * @return the hash of the name
    */
   protected static int computeHash(String name) {
      return hash(name);
   }

   /**
    * Stores a number written in a clause. A l/L suffix gives a long, a f/F suffix a float, a '.'
    * or an exponent a double, and plain digits an int.
    * 
    * @param id
    *           the identifier that receives the value
    * @param text
    *           the text of the number
    * @return false if the text is not a number
    */
   protected static boolean bind(Identifier id, String text) {
      // The text must be non-empty: charAt(-1) would throw StringIndexOutOfBoundsException, which
      // is not caught here. digits is the text without its last character and is used only for the
      // suffixed forms.
      char last = text.charAt(text.length() - 1);
      String digits = text.substring(0, text.length() - 1);
      try {
         // Worked examples: "-10L" gives digits "-10" and Long -10; "2.5f" gives Float 2.5; "1e3"
         // ends in '3', holds an 'e' and becomes Double 1000.0; "12" becomes Integer 12.
         if (last == 'l' || last == 'L') {
            id.data = Long.valueOf(Long.parseLong(digits));
            id.sqlType = Identifier.TYPE_LONG;
         // Float.parseFloat would also take a second suffix, as in "1ff"; such text is no number.
         } else if ((last == 'f' || last == 'F') && digits.toLowerCase().indexOf('f') < 0) {
            id.data = Float.valueOf(Float.parseFloat(digits));
            id.sqlType = Identifier.TYPE_FLOAT;
         } else if (text.indexOf('.') >= 0 || text.indexOf('e') >= 0 || text.indexOf('E') >= 0) {
            id.data = Double.valueOf(Double.parseDouble(text));
            id.sqlType = Identifier.TYPE_DOUBLE;
         } else {
            // Unsuffixed digits outside the int range, or text such as "1-2", make parseInt throw,
            // so false is returned and the value is left unchanged.
            id.data = Integer.valueOf(Integer.parseInt(text));
            id.sqlType = Identifier.TYPE_INT;
         }
      } catch (NumberFormatException exception) {
         return false;
      }
      return true;
   }

   /**
    * Stores a quoted literal of a clause.
    * 
    * @param id
    *           the identifier that receives the text
    * @param text
    *           the text of the literal
    */
   protected static void store(Identifier id, String text) {
      // The bound flag is not touched, so a literal never counts as a set parameter.
      id.data = text;
      id.sqlType = Identifier.TYPE_STRING;
   }

   /**
    * Binds a value to a parameter.
    */
   private static void bindParameter(Identifier id, Object value, int sqlType) {
      // Overwrites any earlier value and type, so binding an index twice keeps only the last
      // value.
      id.data = value;
      id.sqlType = sqlType;
      id.bound = true;
   }

   /**
    * Each setter boxes its value and tags it with the matching Identifier type; assign is the
    * String case.
    */
   protected static void setInt(Identifier id, int value) {
      bindParameter(id, Integer.valueOf(value), Identifier.TYPE_INT);
   }

   protected static void setLong(Identifier id, long value) {
      bindParameter(id, Long.valueOf(value), Identifier.TYPE_LONG);
   }

   protected static void setShort(Identifier id, short value) {
      bindParameter(id, Short.valueOf(value), Identifier.TYPE_SHORT);
   }

   protected static void setFloat(Identifier id, float value) {
      bindParameter(id, Float.valueOf(value), Identifier.TYPE_FLOAT);
   }

   protected static void setDouble(Identifier id, double value) {
      bindParameter(id, Double.valueOf(value), Identifier.TYPE_DOUBLE);
   }

   protected static void assign(Identifier id, String value) {
      bindParameter(id, value, Identifier.TYPE_STRING);
   }
}
