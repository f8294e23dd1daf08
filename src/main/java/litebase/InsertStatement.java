/*
 * Parses an INSERT statement from its token list into a table name, an optional column list and
 * the text of each value, then lets callers fill the ? parameters by position. The constructor
 * parses once, and each setter writes converted text into values through parameterIndexes and
 * flags valueSet, which allParametersSet and clearParameters read and reset.
 */
package litebase;

import waba.sys.Convert;

final class InsertStatement extends SqlStatement {
  protected String[] columnNames;
  protected String[] values;
  protected int valueCount;
  /**
   * Maps a parameter number, counted from 0 in order of appearance, to its slot in values.
   */
  protected int[] parameterIndexes = new int[SqlLexer.MAX_PARAMETERS];
  protected boolean[] valueSet = new boolean[SqlLexer.MAX_PARAMETERS];

  public InsertStatement(String sql) {
    kind = 1;
    parseSql(sql);
  }

  public final boolean allParametersSet() {
    for (int i = valueCount - 1; i >= 0; i--) {
      if (!valueSet[i]) {
        return false;
      }
    }
    return true;
  }

  public final void clearParameters() {
    for (int i = valueCount - 1; i >= 0; i--) {
      valueSet[i] = false;
    }
  }

  private void parseSql(String sql) {
    String[] toks = splitTokens(sql);
    tableName = toks[2];

    // fill the column names array, if a column list is given
    int columns = -1;
    int ini = 3;
    int count;
    int k, i;
    // The token after the table name is either the values keyword or the start of a parenthesised
    // column list.
    if (!toks[ini].toLowerCase().equals("values")) {
      columns = 1;
      // Steps two tokens at a time while a comma follows; for (a, b) columns ends at 3 and ini at
      // the closing parenthesis, so columns is the name count plus one.
      do {
        columns++;
        ini += 2;
      }
      while (toks[ini].charAt(0) == ',');
      columnNames = new String[columns];
      k = 1;
      // Rewinds to the first name, 7 - (4 - 1) = 4 in that example; slot 0 of columnNames stays
      // null and the loop leaves ini on the values keyword.
      ini -= ((columns - 1) << 1) - 1;
      for (; k < columns; k++, ini += 2) {
        columnNames[k] = toks[ini];
        if (columnNames[k].hashCode() == SqlLexer.ROWID_HASH) {
          throw new SQLParseException("ROWID cannot be changed by the user!");
        }
      }
    }
    if (!toks[ini].toLowerCase().equals("values")) {
      throw new SQLParseException("Invalid sql: 'values' clause was expected in position " + ini);
    }
    ini++;

    // collect the values; "null" ones stay unset
    count = 1;
    // Same counting for the value list, so count is also the value count plus one and equals
    // columns when both lists have the same length.
    do {
      count++;
      ini += 2;
    }
    while (toks[ini].charAt(0) == ',');
    values = new String[count];
    i = ini - ((count - 1) << 1) + 1;
    for (k = 1; k < count; k++, i += 2) {
      if (!toks[i].toLowerCase().equals("null")) {
        values[k] = toks[i];
      }
      // A ? token records its slot as the next parameter, while a null literal leaves its slot
      // null.
      if (toks[i].charAt(0) == SqlLexer.PARAM_MARKER) {
        parameterIndexes[valueCount++] = k;
      }
    }
    if (columns != -1 && columns != count) {
      throw new SQLParseException("The number of fields does not match the number of values (" + columns + " != " + count + ")");
    }
  }

  public final void setDouble(int index, double value) {
    if (index < 0 || index >= valueCount) {
      throw new DriverException("Invalid parameter index");
    }
    values[parameterIndexes[index]] = Convert.toString(value);
    valueSet[index] = true;
  }

  public final void setInt(int index, int value) {
    if (index < 0 || index >= valueCount) {
      throw new DriverException("Invalid parameter index");
    }
    values[parameterIndexes[index]] = Convert.toString(value);
    valueSet[index] = true;
  }

  public final void setLong(int index, long value) {
    if (index < 0 || index >= valueCount) {
      throw new DriverException("Invalid parameter index");
    }
    values[parameterIndexes[index]] = Convert.toString(value);
    valueSet[index] = true;
  }

  public final void setString(int index, String value) {
    if (index < 0 || index >= valueCount) {
      throw new DriverException("Invalid parameter index");
    }
    // Strings are stored wrapped in single quotes; the number setters store the bare text from
    // Convert.toString.
    values[parameterIndexes[index]] = "'" + value + "'";
    valueSet[index] = true;
  }
}
