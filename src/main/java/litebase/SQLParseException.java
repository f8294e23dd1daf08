/*
 * Unchecked syntax error that records where in the SQL text it was found, with -1 meaning no
 * position. Example prints the position after the message; the tests expect 20 for an aggregate
 * without an alias.
 */
package litebase;

/**
 * Thrown when a SQL statement has a syntax error.
 */
class SQLParseException extends RuntimeException {
   /**
    * The position of the error in the parsed text, or -1 when none was given.
    */
   protected final int position;

   /**
    * Constructor.
    * 
    * @param message
    *           the error message
    */
   protected SQLParseException(String message) {
      // Delegates with -1 so that position is always assigned, as a final field must be.
      this(message, -1);
   }

   /**
    * Constructor.
    * 
    * @param message
    *           the error message
    * @param position
    *           the position of the error in the parsed text
    */
   protected SQLParseException(String message, int position) {
      super(message);
      this.position = position;
   }
}
