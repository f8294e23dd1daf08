/*
 * Parses a SELECT statement by handing the column list, WHERE, GROUP BY, HAVING and ORDER BY parts
 * to their own parser objects in that order, each working on the text the previous one left.
 * Anything left after the last recognised clause is rejected as a syntax error. Parameters are the
 * WHERE conditions followed by the HAVING conditions, so one index runs across both, and each
 * condition keeps its own bound flag that allParametersSet and clearParameters read and reset.
 */
package litebase;

final class SelectStatement extends SqlStatement {
  protected SelectParser columns;
  protected WhereParser whereClause;
  protected OrderByParser groupByClause;
  protected WhereParser havingClause;
  protected OrderByParser orderByClause;

  public SelectStatement(String sql) {
    kind = 0;
    parseSql(sql);
  }

  public final boolean allParametersSet() {
    for (int i = (whereClause == null ? 0 : whereClause.conditionCount) - 1; i >= 0; i--) {
      if (!whereClause.conditions[i].bound) {
        return false;
      }
    }
    for (int i = (havingClause == null ? 0 : havingClause.conditionCount) - 1; i >= 0; i--) {
      if (!havingClause.conditions[i].bound) {
        return false;
      }
    }
    return true;
  }

  public final void clearParameters() {
    int i;
    if (whereClause != null) {
      for (i = whereClause.conditionCount - 1; i >= 0; i--) {
        whereClause.conditions[i].bound = false;
      }
    }
    if (havingClause != null) {
      for (i = havingClause.conditionCount - 1; i >= 0; i--) {
        havingClause.conditions[i].bound = false;
      }
    }
  }

  private void parseSql(String sql) {
    columns = new SelectParser(sql);
    // parse returns the position after the column list; no text left there means there is no table
    // name.
    int pos = columns.parse();
    if (pos >= sql.length()) {
      throw new SQLParseException("Table name expected after FROM");
    } else {
      sql = sql.substring(pos);
    }
    StringBuffer aux = new StringBuffer(32);
    // readWordAt skips spaces, folds the word to lowercase and returns where it starts, so delta
    // plus the name length lands just after the name; for " Items where x" delta is 1 and the text
    // continues at " where x".
    int delta = SqlLexer.readWordAt(sql, 0, aux);
    if (aux.length() == 0) {
      throw new SQLParseException("Table name expected after FROM");
    }
    this.tableName = aux.toString().toLowerCase();
    sql = sql.substring(delta + tableName.length());

    // Extract where clause when exists; any other text left, word or not, is an error below.
    SqlLexer.readWordAt(sql, 0, aux);
    if (sql.trim().length() > 0) {
      String next = aux.toString().toLowerCase();
      if (next.equals("where")) {
        whereClause = new WhereParser(sql);
        pos = whereClause.parse();
        // The token from getToken is put back in front of the remaining text and kept in next, so
        // the group and order tests see the keyword that follows the WHERE clause.
        next = whereClause.getToken();
        if (pos < sql.length()) {
          sql = next + " " + sql.substring(pos);
        } else {
          // A null sql means the input is fully consumed, which skips the later clauses and the
          // final error.
          sql = null;
        }
      }
      if (sql != null && next.equals("group")) {
        groupByClause = new OrderByParser(sql);
        pos = groupByClause.parse();
        // Unlike the where branch, this token is not put back in front of the text; having is
        // tested on next alone.
        next = groupByClause.getLastToken();
        if (pos < sql.length()) {
          sql = sql.substring(pos);
          if (next.equals("having")) {
            havingClause = new WhereParser(sql);
            pos = havingClause.parse();
            next = havingClause.getToken();
            if (pos < sql.length()) {
              sql = next + " " + sql.substring(pos);
            } else {
              sql = null;
            }
          }
        } else {
          sql = null;
        }
      }
      if (sql != null && next.equals("order")) {
        orderByClause = new OrderByParser(sql);
        pos = orderByClause.parse();
        if (pos < sql.length()) {
          sql = sql.substring(pos);
        } else {
          sql = null;
        }
      }
      // Leftover text, including a word other than where, group or order right after the table
      // name, ends here as an error.
      if (sql != null) {
        throw new SQLParseException("SQL Syntax error");
      }
    }
  }

  public final void setDouble(int index, double value) {
    int wc = whereClause == null ? 0 : whereClause.conditionCount;
    int hc = havingClause == null ? 0 : havingClause.conditionCount;

    // Indexes below wc go to WHERE conditions and the rest to HAVING; with wc 2 and hc 1, index 2
    // becomes havingClause.conditions[0].
    if (index < 0 || index >= hc + wc) {
      throw new DriverException("Invalid parameter index");
    }
    if (index < wc) {
      whereClause.conditions[index].setDouble(value);
    } else {
      havingClause.conditions[index - wc].setDouble(value);
    }
  }

  /**
   * Same index split as setDouble.
   */
  public final void setInt(int index, int value) {
    int wc = whereClause == null ? 0 : whereClause.conditionCount;
    int hc = havingClause == null ? 0 : havingClause.conditionCount;

    if (index < 0 || index >= hc + wc) {
      throw new DriverException("Invalid parameter index");
    }
    if (index < wc) {
      whereClause.conditions[index].setInt(value);
    } else {
      havingClause.conditions[index - wc].setInt(value);
    }
  }

  public final void setLong(int index, long value) {
    int wc = whereClause == null ? 0 : whereClause.conditionCount;
    int hc = havingClause == null ? 0 : havingClause.conditionCount;

    if (index < 0 || index >= hc + wc) {
      throw new DriverException("Invalid parameter index");
    }
    if (index < wc) {
      whereClause.conditions[index].setLong(value);
    } else {
      havingClause.conditions[index - wc].setLong(value);
    }
  }

  public final void setString(int index, String value) {
    int wc = whereClause == null ? 0 : whereClause.conditionCount;
    int hc = havingClause == null ? 0 : havingClause.conditionCount;

    if (index < 0 || index >= hc + wc) {
      throw new DriverException("Invalid parameter index");
    }
    if (index < wc) {
      whereClause.conditions[index].setString(value);
    } else {
      havingClause.conditions[index - wc].setString(value);
    }
  }
}
