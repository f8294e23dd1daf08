/*
 * Parses an UPDATE statement into the table name, the column and value text of each assignment,
 * and a WHERE condition parser, then lets callers bind ? parameters through one index. Assignment
 * parameters come first in order of appearance, followed by the WHERE conditions, so each setter
 * splits the index at assignmentCount. The tokenizer records where the where keyword starts in the
 * original text, and the WHERE parser runs on the text from that point. Assignment parameters
 * store converted text in values and mark valueSet, while WHERE conditions keep their own bound
 * flag.
 */
package litebase;

import waba.sys.Convert;
import waba.util.IntVector;

final class UpdateStatement extends SqlStatement {
  protected String[] columnNames;
  protected String[] values;
  /**
   * Counts only assignments whose value is a ? parameter, not all assignments; it is both the
   * number of valueSet flags in use and the split point for parameter indexes.
   */
  protected int assignmentCount;
  protected WhereParser whereClause;
  /**
   * Replaced in parseSql by arrays sized to the assignment count.
   */
  protected int[] parameterIndexes = new int[SqlLexer.MAX_PARAMETERS];
  protected boolean[] valueSet = new boolean[SqlLexer.MAX_PARAMETERS];

  public UpdateStatement(String sql) {
    kind = 2;
    parseSql(sql);
  }

  public final boolean allParametersSet() {
    for (int i = 0; i < assignmentCount; i++) {
      if (!valueSet[i]) {
        return false;
      }
    }
    int wc = whereClause == null ? 0 : whereClause.conditionCount;
    for (int i = 0; i < wc; i++) {
      if (!whereClause.conditions[i].bound) {
        return false;
      }
    }
    return true;
  }

  public final void clearParameters() {
    for (int i = assignmentCount - 1; i >= 0; i--) {
      valueSet[i] = false;
    }

    if (whereClause != null) {
      for (int i = whereClause.conditionCount - 1; i >= 0; i--) {
        whereClause.conditions[i].bound = false;
      }
    }
  }

  private void parseSql(String sql) {
    IntVector wherePositions = new IntVector(1);
    String[] toks = splitTokensRecordingWhere(sql, wherePositions);
    // Tokens run update, table, set, then the assignments, so the table is toks[1] and both scans
    // start at 3.
    tableName = toks[1];

    // fill the column names and values arrays
    String aux = null;
    int columns = 0;
    int k = 0;
    // First pass counts each = token before where as one assignment so the arrays can be sized.
    for (int i = 3; i < toks.length; i++) {
      aux = toks[i].toLowerCase();
      if (aux.equals("where")) {
        break;
      }
      if (toks[i].charAt(0) == '=') {
        columns++;
      }
    }
    columnNames = new String[columns];
    values = new String[columns];
    parameterIndexes = new int[columns];
    valueSet = new boolean[columns];
    for (int i = 3; i < toks.length; i++) {
      aux = toks[i].toLowerCase();
      if (aux.equals("where")) {
        break;
      }
      if (toks[i].charAt(0) == '=') {
        // The name is the token before = and the value the token after it; i++ skips the value.
        // For "update t set a = ?, b = 2 where c = ?" this gives a with parameter 0 at slot 0, and
        // b with 2.
        columnNames[k] = toks[i - 1];
        if (columnNames[k].hashCode() == SqlLexer.ROWID_HASH) {
          throw new SQLParseException("ROWID cannot be changed by the user!");
        }
        values[k] = toks[i + 1];
        if (values[k].charAt(0) == SqlLexer.PARAM_MARKER) {
          parameterIndexes[assignmentCount++] = k;
        }
        k++;
        i++;
      }
    }

    // parse the where clause, if there is one
    if (wherePositions.size() > 0) {
      // The tokenizer trims only trailing spaces, so the recorded offsets match the original sql;
      // the first where is used and the WHERE parser sees text starting at the keyword.
      sql = sql.substring(wherePositions.items[0]);
      whereClause = new WhereParser(sql);
      whereClause.parse();
    }
  }

  public final void setDouble(int index, double value) {
    int wc = whereClause == null ? 0 : whereClause.conditionCount;
    // With assignmentCount 1 and one WHERE condition, index 0 writes values[parameterIndexes[0]]
    // and index 1 goes to whereClause.conditions[0].
    if (index < 0 || index >= assignmentCount + wc) {
      throw new DriverException("Invalid parameter index");
    }
    if (index < assignmentCount) {
      values[parameterIndexes[index]] = Convert.toString(value);
      valueSet[index] = true;
    } else {
      whereClause.conditions[index - assignmentCount].setDouble(value);
    }
  }

  /**
   * Same split for float values; the WHERE side uses the condition's own setFloat.
   */
  private void setFloat(int index, float value) {
    int wc = whereClause == null ? 0 : whereClause.conditionCount;
    if (index < 0 || index >= assignmentCount + wc) {
      throw new DriverException("Invalid parameter index");
    }
    if (index < assignmentCount) {
      values[parameterIndexes[index]] = Convert.toString(value);
      valueSet[index] = true;
    } else {
      whereClause.conditions[index - assignmentCount].setFloat(value);
    }
  }

  public final void setInt(int index, int value) {
    int wc = whereClause == null ? 0 : whereClause.conditionCount;
    if (index < 0 || index >= assignmentCount + wc) {
      throw new DriverException("Invalid parameter index");
    }
    if (index < assignmentCount) {
      values[parameterIndexes[index]] = Convert.toString(value);
      valueSet[index] = true;
    } else {
      whereClause.conditions[index - assignmentCount].setInt(value);
    }
  }

  public final void setLong(int index, long value) {
    int wc = whereClause == null ? 0 : whereClause.conditionCount;
    if (index < 0 || index >= assignmentCount + wc) {
      throw new DriverException("Invalid parameter index");
    }
    if (index < assignmentCount) {
      values[parameterIndexes[index]] = Convert.toString(value);
      valueSet[index] = true;
    } else {
      whereClause.conditions[index - assignmentCount].setLong(value);
    }
  }

  public final void setString(int index, String value) {
    int wc = whereClause == null ? 0 : whereClause.conditionCount;
    if (index < 0 || index >= assignmentCount + wc) {
      throw new DriverException("Invalid parameter index");
    }
    if (index < assignmentCount) {
      // Assignment strings are stored wrapped in single quotes; the number setters store the bare
      // text from Convert.toString.
      values[parameterIndexes[index]] = "'" + value + "'";
      valueSet[index] = true;
    } else {
      whereClause.conditions[index - assignmentCount].setString(value);
    }
  }

  /**
   * Same split for short values; the WHERE side uses the condition's own setShort.
   */
  private void setShort(int index, short value) {
    int wc = whereClause == null ? 0 : whereClause.conditionCount;
    if (index < 0 || index >= assignmentCount + wc) {
      throw new DriverException("Invalid parameter index");
    }
    if (index < assignmentCount) {
      values[parameterIndexes[index]] = Convert.toString(value);
      valueSet[index] = true;
    } else {
      whereClause.conditions[index - assignmentCount].setShort(value);
    }
  }
}
