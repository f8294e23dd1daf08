package litebase;

/**
 * Holds the lexical tables and the keyword/function metadata used by the SQL parsers.
 */
final class SqlLexer {
  // Aggregate argument types
  protected static final int ARG_VARIABLE = -2;
  protected static final int ARG_ANY = -1;
  protected static final int ARG_ZERO = 0;
  protected static final int ARG_ONE = 1;
  protected static final int ARG_TWO = 2;
  protected static final int ARG_THREE = 3;
  protected static final int ARG_FOUR = 4;
  protected static final int ARG_FIVE = 5;
  protected static final int ARG_SIX = 6;
  protected static final int ARG_SEVEN = 7;
  protected static final int ARG_EIGHT = 8;
  protected static final int ARG_NINE = 9;

  // GroupBy functions
  protected static final int FUNC_NONE = -1;
  protected static final int FUNC_COUNT = 0;
  protected static final int FUNC_MAX = 1;
  protected static final int FUNC_MIN = 2;
  protected static final int FUNC_AVG = 3;
  protected static final int FUNC_SUM = 4;
  /**
   * Indexed by the FUNC_* constants, so the order must stay count, max, min, avg, sum.
   * AGGREGATE_DATA_TYPES runs parallel to it.
   */
  protected static final String[] AGGREGATE_NAMES = {
      "count", "max", "min", "avg", "sum"
  };
  protected static final int[] AGGREGATE_DATA_TYPES = {
      ARG_TWO, ARG_VARIABLE, ARG_VARIABLE, ARG_FIVE, ARG_FIVE
  };

  // Scalar functions
  protected static final int SCALAR_NONE = -1;
  protected static final int SCALAR_YEAR = 0;
  protected static final int SCALAR_MONTH = 1;
  protected static final int SCALAR_DAY = 2;
  protected static final int SCALAR_HOUR = 3;
  protected static final int SCALAR_MINUTE = 4;
  protected static final int SCALAR_SECOND = 5;
  protected static final int SCALAR_MILLIS = 6;
  protected static final int SCALAR_ABS = 7;
  protected static final int SCALAR_UPPER = 8;
  protected static final int SCALAR_LOWER = 9;
  /**
   * Indexed by the SCALAR_* constants (0 to 9). SCALAR_DATA_TYPES runs parallel to it, and
   * FUNCTION_ARG_TYPES has the same number of rows.
   */
  protected static final String[] SCALAR_NAMES = {
      "year", "month", "day", "hour", "minute", "second", "millis", "abs", "upper", "lower"
  };
  protected static final int[] SCALAR_DATA_TYPES = {
      ARG_ONE, ARG_ONE, ARG_ONE, ARG_ONE, ARG_ONE, ARG_ONE, ARG_ONE, ARG_ANY, ARG_ZERO, ARG_ZERO
  };

  /**
   * These are not final. MAX_PARAMETERS sizes the parameter arrays that InsertStatement and
   * UpdateStatement allocate when they are constructed, so a change affects only statements
   * created afterwards.
   */
  protected static int MAX_IDENTIFIER_LENGTH = 128;
  protected static int MAX_PARAMETERS = 128;

  // Parser states
  protected static final int STATE_START = 0;
  protected static final int STATE_NAME = 1;
  protected static final int STATE_VALUE = 2;
  protected static final int STATE_OPERATOR = 3;
  protected static final int STATE_KEYWORD = 4;
  protected static final int STATE_STRING = 5;
  protected static final int STATE_NUMBER = 6;
  protected static final int STATE_IDENT = 7;
  protected static final int STATE_SPACE = 8;
  protected static final int STATE_PAREN = 9;
  protected static final int STATE_COMMA = 10;
  protected static final int STATE_END = 11;
  protected static final int STATE_LITERAL = 12;
  protected static final int STATE_QUOTE = 13;
  protected static final int STATE_DOT = 14;
  protected static final int STATE_UNKNOWN = 15;

  // Internal parser table for char classes
  protected static final int CHAR_CLASS_NONE = -1;
  protected static final int CHAR_CLASS_SPACE = 0;
  protected static final int CHAR_CLASS_DELIM = 1;
  protected static final int CHAR_CLASS_OPERATOR = 2;
  protected static final int CHAR_CLASS_DIGIT = 3;
  protected static final int CHAR_CLASS_LETTER = 4;
  protected static final int CHAR_CLASS_UPPER = 5;
  protected static final int CHAR_CLASS_LOWER = 6;
  protected static final char PARAM_MARKER = '?';

  // hashCode() values of keywords, type names and function names
  protected static final int CHAR_HASH = 3052374;
  protected static final int SHORT_HASH = 109413500;
  protected static final int INT_HASH = 104431;
  protected static final int LONG_HASH = 3327612;
  protected static final int FLOAT_HASH = 97526364;
  protected static final int DOUBLE_HASH = -1325958191;
  protected static final int ROWID_HASH = 108705909;
  protected static final int DATE_HASH = 3076014;
  protected static final int DATETIME_HASH = 1793702779;
  protected static final int INSERT_HASH = -1183792455;
  protected static final int UPDATE_HASH = -838846263;
  protected static final int DELETE_HASH = -1335458389;
  protected static final int SELECT_HASH = -906021636;
  protected static final int CREATE_HASH = -1352294148;
  protected static final int ALTER_HASH = 92913686;
  protected static final int DROP_HASH = 3092207;
  protected static final int BY_HASH = 3159;
  protected static final int GROUP_HASH = 98629247;
  protected static final int ORDER_HASH = 106006350;
  protected static final int HAVING_HASH = -1224334299;
  protected static final int DESC_HASH = 3079825;
  protected static final int COUNT_HASH = 94851343;
  protected static final int SUM_HASH = 114251;
  protected static final int AVG_HASH = 96978;
  protected static final int MAX_HASH = 107876;
  protected static final int MIN_HASH = 108114;
  protected static final int AND_HASH = 96727;
  protected static final int OR_HASH = 3555;
  protected static final int NOT_HASH = 109267;
  protected static final int LIKE_HASH = 3321751;
  protected static final int YEAR_HASH = 3704893;
  protected static final int MONTH_HASH = 104080000;
  protected static final int DAY_HASH = 99228;
  protected static final int HOUR_HASH = 3208676;
  protected static final int MINUTE_HASH = -1074026988;
  protected static final int SECOND_HASH = -906279820;
  protected static final int MILLIS_HASH = -1074095546;
  protected static final int ABS_HASH = 96370;
  protected static final int UPPER_HASH = 111499426;
  protected static final int LOWER_HASH = 103164673;
  public static final char QUOTE_CHAR = '\'';
  public static final byte CHAR_FLAG_SPACE = 1;
  public static final byte CHAR_FLAG_IDENT_START = 2;
  public static final byte CHAR_FLAG_IDENT_PART = 4;
  public static final byte CHAR_FLAG_DIGIT = 8;
  public static final byte CHAR_FLAG_SUFFIX = 16;
  public static final byte CHAR_FLAG_OPERATOR = 64;
  /**
   * Indexed by character code 0 to 65535; only the ASCII characters marked below get flags.
   * Entries are OR-combinations of the CHAR_FLAG_* bits. The array is not final, so its contents
   * can change at run time.
   */
  public static byte[] CHAR_CLASS_TABLE = new byte[65536];
  protected static final int[][] FUNCTION_ARG_TYPES = {
      {ARG_EIGHT, ARG_NINE},
      {ARG_SEVEN},
      {ARG_SEVEN},
      {ARG_SEVEN},
      {ARG_SEVEN},
      {ARG_SEVEN},
      {ARG_EIGHT, ARG_NINE},
      {},
      {ARG_ZERO, ARG_ONE, ARG_TWO},
      {ARG_ZERO, ARG_ONE, ARG_TWO, ARG_THREE, ARG_FOUR, ARG_FIVE, ARG_SIX}
  };

  private SqlLexer() {
  }

  static {
    // First, mark invisible chars as spaces
    for (int i = ' '; i >= 0; i--) {
      CHAR_CLASS_TABLE[i] = CHAR_FLAG_SPACE;
    }

    // Then mark the alphabet chars
    for (char c = 'A'; c <= 'Z'; c++) {
      // Adding 32 turns an ASCII uppercase letter into its lowercase form, e.g. 'A' (65) becomes
      // 'a' (97).
      CHAR_CLASS_TABLE[c + 32] = CHAR_FLAG_IDENT_START | CHAR_FLAG_IDENT_PART;
      CHAR_CLASS_TABLE[c] = CHAR_FLAG_IDENT_START | CHAR_FLAG_IDENT_PART;
    }
    CHAR_CLASS_TABLE['_'] = CHAR_FLAG_IDENT_START | CHAR_FLAG_IDENT_PART;

    // Then mark the numeric chars
    for (char c = '0'; c <= '9'; c++) {
      CHAR_CLASS_TABLE[c] = CHAR_FLAG_IDENT_PART | CHAR_FLAG_DIGIT | CHAR_FLAG_SUFFIX;
    }
    // Because '-', '+' and '.' carry CHAR_FLAG_IDENT_PART, readWordAt keeps reading through them.
    // For example, "a-b" is read as a single word.
    CHAR_CLASS_TABLE['-'] = CHAR_FLAG_IDENT_PART | CHAR_FLAG_DIGIT | CHAR_FLAG_SUFFIX;
    CHAR_CLASS_TABLE['+'] = CHAR_FLAG_IDENT_PART | CHAR_FLAG_DIGIT | CHAR_FLAG_SUFFIX;
    CHAR_CLASS_TABLE['.'] = CHAR_FLAG_IDENT_PART | CHAR_FLAG_DIGIT | CHAR_FLAG_SUFFIX;

    // Mark suffix letters
    CHAR_CLASS_TABLE['e'] |= CHAR_FLAG_SUFFIX;
    CHAR_CLASS_TABLE['E'] |= CHAR_FLAG_SUFFIX;
    CHAR_CLASS_TABLE['l'] |= CHAR_FLAG_SUFFIX;
    CHAR_CLASS_TABLE['L'] |= CHAR_FLAG_SUFFIX;
    CHAR_CLASS_TABLE['f'] |= CHAR_FLAG_SUFFIX;
    CHAR_CLASS_TABLE['F'] |= CHAR_FLAG_SUFFIX;

    // Then mark the operators
    CHAR_CLASS_TABLE['!'] = CHAR_FLAG_OPERATOR;
    CHAR_CLASS_TABLE['='] = CHAR_FLAG_OPERATOR;
    CHAR_CLASS_TABLE['>'] = CHAR_FLAG_OPERATOR;
    CHAR_CLASS_TABLE['<'] = CHAR_FLAG_OPERATOR;
  }

  /**
   * Returns the FUNC_* index for a word, or -1 (FUNC_NONE) if it is not an aggregate. Matching is
   * by hash only, and String.hashCode is case-sensitive, so the word must already be lowercase.
   */
  public static int aggregateFunctionIndex(String word) {
    switch (word.hashCode()) {
      case AVG_HASH:
        return FUNC_AVG;
      case MAX_HASH:
        return FUNC_MAX;
      case MIN_HASH:
        return FUNC_MIN;
      case SUM_HASH:
        return FUNC_SUM;
      case COUNT_HASH:
        return FUNC_COUNT;
    }
    return FUNC_NONE;
  }

  /**
   * Returns the SCALAR_* index for a word, or -1 (SCALAR_NONE) if it is not a scalar function. The
   * word must be lowercase, as for aggregateFunctionIndex.
   */
  public static int scalarFunctionIndex(String word) {
    switch (word.hashCode()) {
      case MILLIS_HASH:
        return SCALAR_MILLIS;
      case MINUTE_HASH:
        return SCALAR_MINUTE;
      case SECOND_HASH:
        return SCALAR_SECOND;
      case ABS_HASH:
        return SCALAR_ABS;
      case DAY_HASH:
        return SCALAR_DAY;
      case HOUR_HASH:
        return SCALAR_HOUR;
      case YEAR_HASH:
        return SCALAR_YEAR;
      case LOWER_HASH:
        return SCALAR_LOWER;
      case MONTH_HASH:
        return SCALAR_MONTH;
      case UPPER_HASH:
        return SCALAR_UPPER;
    }
    return SCALAR_NONE;
  }

  /**
   * Clears sb, skips spaces from start, and reads one identifier into sb with A-Z folded to
   * lowercase. Returns the index where the word starts, e.g. "  From x" from 0 gives sb "from" and
   * returns 2. Returns -1 for an empty string or a start past the end. If only spaces remain, or
   * the next character cannot start an identifier, sb stays empty and the index of that character
   * is returned.
   */
  public static int readWordAt(String text, int start, StringBuffer sb) {
    int i;
    int length = text.length();
    sb.setLength(0);
    if (length == 0 || start >= length) {
      return -1;
    }

    // Consume leading spaces
    for (i = start; CHAR_CLASS_TABLE[text.charAt(i)] == CHAR_FLAG_SPACE; i++) {
      // Stops at the last character so charAt never reads past the end.
      if (i == length - 1) {
        return i;
      }
    }
    if ((CHAR_CLASS_TABLE[text.charAt(i)] & CHAR_FLAG_IDENT_START) == 0) {
      return i;
    }

    // Read the word
    char c;
    for (; i < length; i++) {
      c = text.charAt(i);
      if ((CHAR_CLASS_TABLE[c] & CHAR_FLAG_IDENT_PART) == 0) {
        // Subtracting the number of characters appended gives the word's start index.
        return i - sb.length();
      }
      if (c >= 'A' && c <= 'Z') {
        c += 32;
      }
      sb.append(c);
    }
    return i - sb.length();
  }

  /**
   * Scans the same way as readWordAt but returns the word's hash with A-Z folded to lowercase, so
   * the result can be compared with the *_HASH constants. Returns 0 for an empty string, a string
   * of only spaces, or a non-identifier start. Example: "By x" gives 3159, which is BY_HASH.
   */
  public static int wordHash(String text) {
    int hash = 0;
    int i;
    int length = text.length();
    char[] arr = text.toCharArray();

    if (length == 0) {
      return 0;
    }

    // Consume leading spaces
    for (i = 0; CHAR_CLASS_TABLE[arr[i]] == CHAR_FLAG_SPACE; i++) {
      if (i == length - 1) {
        return 0;
      }
    }
    if ((CHAR_CLASS_TABLE[arr[i]] & CHAR_FLAG_IDENT_START) == 0) {
      return 0;
    }

    // Read the word
    char c;
    for (; i < length; i++) {
      c = arr[i];
      if ((CHAR_CLASS_TABLE[c] & CHAR_FLAG_IDENT_PART) == 0) {
        return hash;
      }
      if (c >= 'A' && c <= 'Z') {
        c += 32;
      }
      // (hash << 5) - hash equals hash * 31, the String.hashCode step. Overflow wraps in the same
      // way.
      hash = (hash << 5) - hash + c;
    }
    return hash;
  }
}
