package litebase;

import waba.util.IntVector;

/**
 * A statement whose parameters are the conditions of its WHERE clause, addressed by zero-based
 * index; with no WHERE clause it has no parameters.
 */
final class PreparedStatement extends SqlStatement {
   /**
    * This prepared statement's WhereParser.
    */
   protected WhereParser whereClause;

   /**
    * Creates a new PreparedStatement instance.
    * 
    * @param sql
    *           SQL statement
    */
   public PreparedStatement(String sql) {
      kind = 3;
      parseSql(sql);
   }

   /**
    * Returns true if all parameters in this statement have been bound.
    * 
    * @return true if all parameters in this statement have been bound
    */
   public final boolean allParametersSet() {
      // With no WHERE clause whereClause stays null and the count is zero, so this returns true.
      int i = 0, len = (whereClause == null ? 0 : whereClause.conditionCount);
      for (; i < len; i++)
         if (!whereClause.conditions[i].bound)
            return false;
      return true;
   }

   /**
    * Clears the bound flags of this statement's parameters.
    */
   public final void clearParameters() {
      // Does nothing when there is no WHERE clause.
      int i = 0, len = (whereClause == null ? 0 : whereClause.conditionCount);
      for (; i < len; i++)
         whereClause.conditions[i].bound = false;
   }

   /**
    * Parses the SQL string, stores the table name and, if there is a WHERE
    * clause, parses it.
    * 
    * @param sql
    *           the SQL string to parse
    */
   private void parseSql(String sql)
   {
      IntVector whereLocations = new IntVector(1);
      String[] toks = splitTokensRecordingWhere(sql, whereLocations);
      // The table name is the second token, or the third when the second is "from" in any case, so
      // "DELETE FROM t WHERE ..." yields "t". The split must give at least that many tokens.
      tableName = toks[1];
      if (tableName.equalsIgnoreCase("from"))
         tableName = toks[2];
      if (whereLocations.size() > 0) {
         // Only the first recorded WHERE position is used, and everything from it to the end of
         // the text is parsed.
         whereClause = new WhereParser(sql.substring(whereLocations.items[0]));
         whereClause.parse();
      }
   }

   /**
    * Sets the value of the <code>i</code>th parameter marker of the SQL
    * statement to a double.
    * 
    * @param i
    *           parameter index
    * @param d
    *           the parameter value
    */
   public final void setDouble(int i, double d)
   // throws a DriverException if i is out of bounds
   {
      int len = (whereClause == null ? 0 : whereClause.conditionCount);
      // Valid indexes run from 0 to conditionCount - 1, so with no WHERE clause every index is
      // rejected.
      if (i < 0 || i >= len)
         throw new DriverException("Invalid parameter index");
      whereClause.conditions[i].setDouble(d);
   }

   /**
    * Sets the value of the <code>i</code>th parameter marker of the SQL
    * statement to an int.
    * 
    * @param i
    *           parameter index
    * @param n
    *           the parameter value
    */
   public final void setInt(int i, int n)
   // throws a DriverException if i is out of bounds
   {
      int len = (whereClause == null ? 0 : whereClause.conditionCount);
      if (i < 0 || i >= len)
         throw new DriverException("Invalid parameter index");
      whereClause.conditions[i].setInt(n);
   }

   /**
    * Sets the value of the <code>i</code>th parameter marker of the SQL
    * statement to a long.
    * 
    * @param i
    *           parameter index
    * @param n
    *           the contents of the parameter
    */
   public final void setLong(int i, long n)
   // throws a DriverException if i is out of bounds
   {
      int len = (whereClause == null ? 0 : whereClause.conditionCount);
      if (i < 0 || i >= len)
         throw new DriverException("Invalid parameter index");
      whereClause.conditions[i].setLong(n);
   }

   /**
    * Sets the value of the <code>i</code>th parameter marker of the SQL
    * statement to a string.
    * 
    * @param i
    *           parameter index
    * @param s
    *           the parameter value
    */
   public final void setString(int i, String s)
   // throws a DriverException if i is out of bounds
   {
      int len = (whereClause == null ? 0 : whereClause.conditionCount);
      if (i < 0 || i >= len)
         throw new DriverException("Invalid parameter index");
      whereClause.conditions[i].setString(s);
   }
}
