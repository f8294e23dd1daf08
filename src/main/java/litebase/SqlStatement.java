package litebase;

import waba.util.IntVector;

/**
 * Doesn't do the actual query processing.
 * It just checks the syntax of the statement.
 */
abstract class SqlStatement {
  /**
   * Set to 0 by SelectStatement, 1 by InsertStatement and 2 by UpdateStatement.
   */
  protected int kind;
  protected String tableName;
  protected String sqlText;

  public abstract boolean allParametersSet();
  public abstract void clearParameters();
  public abstract void setDouble(int index, double value);
  public abstract void setInt(int index, int value);
  public abstract void setLong(int index, long value);
  public abstract void setString(int index, String value);

  protected static String[] splitTokens(String sql) {
    return splitTokensRecordingWhere(sql, null);
  }

  /**
   * Splits sql into tokens in two passes. The first pass counts tokens to size the array exactly,
   * and the second fills it, so both passes must apply identical rules. Each of , ( ) ? > < = !
   * becomes a one-character token. Spaces separate words but are dropped. A quoted string, quotes
   * included, stays one token: "x = 'it''s'" gives x, =, 'it''s'. The character right after a
   * closing quote is handled as a separator.
   */
  protected static String[] splitTokensRecordingWhere(String sql, IntVector wherePositions) {
    // Trim the end spaces
    char[] arr = sql.toCharArray();
    int length = arr.length;
    // Trims trailing characters at or below ' ', so control characters at the end are dropped as
    // well.
    while (arr[length - 1] <= ' ') {
      length--;
    }

    // Count the tokens
    int tokens = 0;
    int start = 0;
    int i;
    char c;
    for (i = 0; i < length; i++) {
      if (arr[i] < '@') { // a char that can separate two equal words (like spaces or mathematical operators)
        switch (arr[i]) {
          case ',':
          case '(':
          case ')':
          case '?':
          case '>':
          case '<':
          case '=':
          case '!':
          case ' ':
            break;
          case '\'':
            // skip the quoted string; two quotes in a row stay inside it
            i++;
            while (i < length) {
              i++;
              if (arr[i - 1] == '\'') {
                if (i < length && arr[i] == '\'') {
                  i++;
                  continue;
                }
                break;
              }
            }
            break;
          default:
            // Any other character below '@', such as digits, '.', '+' or '*', stays part of the
            // current word.
            continue;
        }
        if (start < i) {
          tokens++;
        }
        start = i + 1;
        // The separator becomes its own token unless it is a space. The i < length check is needed
        // because skipping a quoted string can leave i at length.
        if (i < length && arr[i] != ' ') {
          tokens++;
        }
      }
    }

    if (start < length) {
      tokens++;
    }

    // Fill the tokens array
    String[] toks = new String[tokens];

    int filled = 0;
    start = 0;
    for (i = 0; i < length; i++) {
      if (arr[i] < '@') { // a char that can separate two equal words (like spaces or mathematical operators)
        switch (arr[i]) {
          case ',':
          case '(':
          case ')':
          case '?':
          case '>':
          case '<':
          case '=':
          case '!':
          case ' ':
            break;
          case '\'':
            // skip the quoted string; two quotes in a row stay inside it
            i++;
            while (i < length) {
              i++;
              if (arr[i - 1] == '\'') {
                if (i < length && arr[i] == '\'') {
                  i++;
                  continue;
                }
                break;
              }
            }
            break;
          default:
            continue;
        }
        while (arr[start] == ' ') {
          start++;
        }
        if (start < i) {
          toks[filled++] = new String(arr, start, i - start);
          // Records the character offset of each "where" token, case-insensitively. A "where"
          // inside quotes is never recorded, because the quoted string is a single token.
          if (wherePositions != null && toks[filled - 1].toLowerCase().equals("where")) {
            wherePositions.add(start);
          }
        }
        start = i + 1;
        if (i < length && (c = arr[i]) != ' ') {
          toks[filled++] = String.valueOf(c);
        }
      }
    }
    if (start < length) {
      // Adds the word that follows the last separator, if there is one.
      toks[filled] = new String(arr, start, length - start);
    }
    return toks;
  }
}
