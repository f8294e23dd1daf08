/*
 * Unchecked error for misusing a statement; the tests expect the message "Invalid parameter index"
 * for out-of-range indexes.
 */
package litebase;

/**
 * Thrown when a statement is used wrongly, such as with an invalid parameter index.
 */
class DriverException extends RuntimeException {
   /**
    * Constructor.
    * 
    * @param message
    *           the error message
    */
   protected DriverException(String message) {
      super(message);
   }
}
