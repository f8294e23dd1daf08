/*
 * JUnit tests that build statements from SQL text and inspect what they parsed: table and column
 * names, where and having trees, typed literals, parameter binding and clearing, and syntax error
 * messages. assertParseError always parses through SelectStatement and returns the exception so
 * that callers can check its position. assertInvalidIndex expects setString to reject an index
 * with DriverException.
 */
package litebase;

import static org.junit.Assert.*;

import org.junit.Test;

public class StatementTest {
  @Test
  public void selectKeepsColumnsTableAndClauses() {
    SelectStatement s = new SelectStatement("select name as n, count(*) as total, upper(city) as c"
        + " from People where age > 18 group by name, city having total > 1 order by name desc, city");
    // The table name comes back lower-cased: People becomes people.
    assertEquals("people", s.tableName);
    Column[] columns = s.columns.columns;
    assertEquals(3, columns.length);
    assertEquals("name", columns[0].name);
    assertEquals("n", columns[0].alias);
    assertEquals(SqlLexer.FUNC_COUNT, columns[1].function);
    assertEquals("total", columns[1].alias);
    assertEquals(SqlLexer.SCALAR_UPPER, columns[2].function);
    assertEquals("city", columns[2].inner.name);
    // A comparison node keeps its left operand in prev and its right value in next, so age > 18
    // gives prev.name "age" and next.data 18.
    assertEquals("age", s.whereClause.root.prev.name);
    assertEquals(18, s.whereClause.root.next.data);
    assertEquals("name", s.groupByClause.columns[0].name);
    assertEquals("city", s.groupByClause.columns[1].name);
    assertEquals("total", s.havingClause.root.prev.name);
    assertEquals("name", s.orderByClause.columns[0].name);
    // DESC clears ascending; a column with no keyword stays ascending.
    assertFalse(s.orderByClause.columns[0].ascending);
    assertTrue(s.orderByClause.columns[1].ascending);
  }

  @Test
  public void insertUpdateAndDeleteKeepWhatTheyParsed() {
    InsertStatement insert = new InsertStatement("insert into t (a, b) values ('x', null)");
    assertEquals("t", insert.tableName);
    // Insert arrays start with an unused null slot, so column k is at index k+1. Values keep their
    // quotes ('x'), and SQL null becomes Java null.
    assertArrayEquals(new String[] {null, "a", "b"}, insert.columnNames);
    assertArrayEquals(new String[] {null, "'x'", null}, insert.values);

    UpdateStatement update = new UpdateStatement("update t set a = 1, b = 'y' where c = 2");
    assertEquals("t", update.tableName);
    assertArrayEquals(new String[] {"a", "b"}, update.columnNames);
    // Update arrays have no extra slot, and their values stay raw text: 1 and 'y'.
    assertArrayEquals(new String[] {"1", "'y'"}, update.values);
    assertEquals("c", update.whereClause.root.prev.name);

    PreparedStatement delete = new PreparedStatement("delete from t where a <> 'z'");
    assertEquals("t", delete.tableName);
    // A where literal loses its quotes: 'z' is stored as z.
    assertEquals("z", delete.whereClause.root.next.data);
  }

  @Test
  public void whereNumbersKeepTheirTypes() {
    SelectStatement s = new SelectStatement("select a from t where a = 12 and b = -10L and c = 2.5f and d = 1e3");
    // The expected boxes follow the literal's form: 12 is an int, -10L a long, 2.5f a float and
    // 1e3 the double 1000.0.
    Object[] values = {12, -10L, 2.5f, 1000.0};
    int[] types = {Identifier.TYPE_INT, Identifier.TYPE_LONG, Identifier.TYPE_FLOAT, Identifier.TYPE_DOUBLE};
    Identifier node = s.whereClause.root;
    for (int i = 0; i < values.length; i++, node = node.next) {
      // Each and node holds one comparison in prev and the rest of the chain in next. So the
      // number is node.prev.next in the first three rounds, and in the last round node is itself d
      // = 1e3 and the number is node.next.
      Identifier number = (i < values.length - 1 ? node.prev : node).next;
      assertEquals(values[i], number.data);
      assertEquals(types[i], number.sqlType);
    }
    // A minus sign inside the digits makes no number, and the parser reports Invalid number.
    assertParseError("select a from t where a = 1-2", "Invalid number");
  }

  @Test
  public void parametersMustAllBeSet() {
    SelectStatement select = new SelectStatement("select a from t where a > ? group by a having a < ?");
    // Each ? stays unset until it is given a value; the check turns true only once every index is
    // bound.
    assertFalse(select.allParametersSet());
    select.setInt(0, 1);
    assertFalse(select.allParametersSet());
    select.setString(1, "x");
    assertTrue(select.allParametersSet());
    // Parameters are numbered across clauses in text order: index 0 is the where ?, and index 1
    // the having ?.
    assertEquals(1, select.whereClause.conditions[0].data);
    assertEquals("x", select.havingClause.conditions[0].data);
    // clearParameters unbinds every parameter, so the check is false again.
    select.clearParameters();
    assertFalse(select.allParametersSet());
    // With two parameters, index 2 is one past the end.
    assertInvalidIndex(select, 2);

    PreparedStatement delete = new PreparedStatement("delete from t where a = ? or b = ?");
    delete.setDouble(0, 1.5);
    assertFalse(delete.allParametersSet());
    delete.setLong(1, 2L);
    assertTrue(delete.allParametersSet());
    delete.clearParameters();
    assertFalse(delete.allParametersSet());
    // Negative indexes are rejected too.
    assertInvalidIndex(delete, -1);
  }

  @Test
  public void insertAndUpdateParametersFillTheirSlots() {
    InsertStatement insert = new InsertStatement("insert into t (a, b, c) values (?, 1, ?)");
    insert.setInt(0, 7);
    assertFalse(insert.allParametersSet());
    insert.setString(1, "x");
    assertTrue(insert.allParametersSet());
    // Bound values are written into the text values: 7 as 7, and the string x as 'x' with quotes;
    // the literal 1 keeps slot 2.
    assertArrayEquals(new String[] {null, "7", "1", "'x'"}, insert.values);
    insert.clearParameters();
    assertFalse(insert.allParametersSet());
    assertInvalidIndex(insert, 2);

    UpdateStatement update = new UpdateStatement("update t set a = 1, b = ? where c = ?");
    update.setString(0, "y");
    assertFalse(update.allParametersSet());
    update.setInt(1, 3);
    assertTrue(update.allParametersSet());
    // Update parameters are numbered across the set and where parts: index 0 is b, and index 1 the
    // where value.
    assertArrayEquals(new String[] {"1", "'y'"}, update.values);
    assertEquals(3, update.whereClause.conditions[0].data);
    assertInvalidIndex(update, 2);
  }

  @Test
  public void syntaxErrorsAreReported() {
    assertParseError("select a from ", "Table name expected after FROM");
    SQLParseException e = assertParseError("select count(*) from t",
        "An alias is required for the aggregate function column");
    // The position is a character offset: 20 falls just after from, not at the count(*) column,
    // which starts at 7.
    assertEquals(20, e.position);
    // After an order-by column only DESC is accepted, so asc is an error.
    assertParseError("select a from t order by a asc", "'DESC' keyword expected.");
    assertParseError("select a from t where b = 'x", "Missing literal closing character");
    assertParseError("select from t", "Identifier was expected");
    assertParseError("select a, from t", "Identifier was expected");
    // A second table after a comma is rejected.
    assertParseError("select a from t, u", "SQL Syntax error");
  }

  @Test
  public void nonAsciiCharactersAreParseErrors() {
    // U+0120 must not be read as the space that its low byte is
    assertParseError("select a\u0120from t", "Invalid character");
    // The same kind of character ending the text gives SQL Syntax error, while one inside a where
    // name gives Invalid character.
    assertParseError("select a from t\u00e8", "SQL Syntax error");
    assertParseError("select a from t where n\u00e0me = 1", "Invalid character");
    // wordHash returns 0 for text that begins with a non-ASCII letter.
    assertEquals(0, SqlLexer.wordHash("\u00e9select"));
  }

  static SQLParseException assertParseError(String sql, String message) {
    try {
      new SelectStatement(sql);
    } catch (SQLParseException e) {
      assertEquals(message, e.getMessage());
      return e;
    }
    // Reached only when parsing succeeded. Exceptions of other types are not caught and also fail
    // the test.
    throw new AssertionError("no error for " + sql);
  }

  static void assertInvalidIndex(SqlStatement statement, int index) {
    try {
      statement.setString(index, "v");
      // fail throws AssertionError, which the DriverException catch does not intercept, so an
      // accepted index fails the test.
      fail("index " + index + " was accepted");
    } catch (DriverException e) {
      assertEquals("Invalid parameter index", e.getMessage());
    }
  }
}
