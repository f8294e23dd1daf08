/*
 * Command-line driver that picks a statement class from the hash of the SQL's leading word and
 * binds every further argument as a string parameter. It then prints the table name and whether
 * all parameters got values. A parse error or driver error prints its message and exits with
 * status 1.
 */
package litebase;

/**
 * Checks one SQL statement given on the command line and binds its '?' parameters. args[0] is the
 * statement; the other arguments are the values of its parameters, in order.
 */
final class Example {
  public static void main(String[] args) {
    String sql = args[0];
    SqlStatement statement;
    try {
      switch (SqlLexer.wordHash(sql)) {
        case SqlLexer.SELECT_HASH:
          statement = new SelectStatement(sql);
          break;
        case SqlLexer.INSERT_HASH:
          statement = new InsertStatement(sql);
          break;
        case SqlLexer.UPDATE_HASH:
          statement = new UpdateStatement(sql);
          break;
        case SqlLexer.DELETE_HASH:
          // DELETE has no class of its own; PreparedStatement parses it, as in the tests.
          statement = new PreparedStatement(sql);
          break;
        default:
          System.out.println("Unknown statement: " + sql);
          System.exit(1);
          // The return after exit is never reached, but it lets the compiler treat statement as
          // assigned below.
          return;
      }
      for (int i = 1; i < args.length; i++) {
        // Argument i binds parameter i-1, since parameter indexes start at 0; arguments beyond the
        // statement's parameter count raise DriverException.
        statement.setString(i - 1, args[i]);
      }
    } catch (SQLParseException exception) {
      // The position is -1 when the exception was built without one.
      System.out.println(exception.getMessage() + " (position " + exception.position + ")");
      System.exit(1);
      return;
    } catch (DriverException exception) {
      System.out.println(exception.getMessage());
      System.exit(1);
      return;
    }
    System.out.println("table: " + statement.tableName);
    System.out.println("all parameters set: " + statement.allParametersSet());
  }
}
