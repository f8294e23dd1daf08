package litebase;

import waba.sys.Vm;

/**
 * Analizes the 'order by' and 'group by' syntax.
 */

final class OrderByParser
{	

/**
 * The string being parsed.
 */
    private String sql;

/**
 * The length of the string.
 */
 
    private int length;
	
/**
 * Maintain the columns parsed by this parser.
 */
    protected Column[] columns = new Column[SqlLexer.MAX_IDENTIFIER_LENGTH];

/**
 * The number of columns parsed.
 */
    protected int columnCount;

/**
 * To know if we are parsing a order by/group by clause.
 */
    private String clause;

/**
 * Tells if this instance is parsing an ORDER BY clause.
 */
    boolean isOrderBy;

/**
 * Indexes of the columns of this clause.
 */
    public int[] columnIndexes;

/**
 * Hold the last token parsed;
 */
    private String token;

/**
 * Creates a new string parser.
 *
 * @pre source != null
 */
    protected OrderByParser(String source)
	{
        // source must not be null; its length is cached for the end checks in parse().
        this.sql = source;
        length = source.length();
	}

/**
 * Adds a new column to the OrderByParser list.
 *
 * @param name the name of the column.
 * @param ascending true if ascending order, false otherwise.
 * @throws SQLParseException if nore than the maximum number of fields were used.
 */
	private void addColumn(String name, boolean ascending)
	throws SQLParseException
	{
		// Checked before storing, so at most MAX_IDENTIFIER_LENGTH columns fit in the array.
		if (columnCount == SqlLexer.MAX_IDENTIFIER_LENGTH) 
			throw new SQLParseException("Maximum number of columns exceeded " 
										+ "in the 'ORDER BY/GROUP BY' clause.");			
		Column column = new Column();

        column.name = name.toLowerCase();
        // Alias and aliasHash copy the name, so a lookup by alias finds the column under its own
        // name.
        column.alias = column.name;

        int hash = NameHash.computeHash(column.name);
		column.hash = hash;
		
		column.aliasHash = hash;

		column.ascending = ascending;
		columns[columnCount++] = column;
	}

/**
 * The public method of this class. All errors detected in the parse are reported 
 * in a SQLParseException that contains the position in the source string and a 
 * detailed error message.
 * 
 * @return the position where this parser has stopped its parsing process.
 * @throws SQLParseException if the syntax is invalid.
 */
	public final int parse()
	throws SQLParseException
    {
        int pos = 0, position;

        StringBuffer word = new StringBuffer(32);

        // The code treats the returned value as the start of the word read and adds the word
        // length to get past it. A negative value is treated as end of text.
        pos = SqlLexer.readWordAt(sql, pos, word);
        
        if (word.length() == 0)
          throw new SQLParseException("SQL Syntax error.");

        token = word.toString();
        
        // After the switch below, isOrderBy is always the opposite of isGroup.
        isOrderBy = token.hashCode() == SqlLexer.ORDER_HASH;

        boolean isGroup;
        int hashCode = token.hashCode();

        switch (hashCode)
        {
            case SqlLexer.ORDER_HASH:
            {
                isGroup = false;
                break;
            }
            case SqlLexer.GROUP_HASH:
            {
                isGroup = true;
                break;
            }
            default:
            {
                throw new SQLParseException("SQL Syntax error.");
            }
        }
            
        // clause is used only in error messages.
        clause = (isGroup ? "group" : "order");
        pos = SqlLexer.readWordAt(sql, pos + token.length(), word);

        if (word.length() == 0) 
          throw new SQLParseException("'" + clause + "' should be followed"
              + " by the keyword 'by'.");

        token = word.toString();

        // The second word must be BY; otherwise the 'by' error is thrown.
        if (token.hashCode() != SqlLexer.BY_HASH) 
          throw new SQLParseException("'" + clause + "' should be followed"
              + " by the keyword 'by'.");

        for (;;)
        {
            position = SqlLexer.readWordAt(sql, pos + token.length(), word);

            if (word.length() == 0) 
              throw new SQLParseException("Column name expected in " + "'" 
                  + clause + "' clause.");

            // Each pass reads a column name and the one word after it.
            boolean ascending = true;
            String name = word.toString();
            pos = SqlLexer.readWordAt(sql, position + name.length(), word);
            
            if (word.length() != 0)
            {                   
                token = word.toString();
                hashCode = token.hashCode();

                // In GROUP BY, a word after a column is accepted only if it is HAVING or ORDER.
                // The column is then added and the loop ends with pos at the start of that
                // word; getLastToken() returns that word.
                if (isGroup)
                {
                    switch (hashCode)
                    {
                        case SqlLexer.HAVING_HASH:
                        case SqlLexer.ORDER_HASH:
                        {
                            this.addColumn(name, ascending);
                            break;
                        }
                        default:
                        {
                            throw new SQLParseException("SQL Syntax error in the "
                                + "GROUP BY clause.");
                        }
                    }
                    break;
                }

                switch (hashCode)
                {
                    // In ORDER BY the only word accepted after a column is DESC.
                    // It makes the column descending and moves pos past it; any other word throws
                    // the 'DESC' error.
                    case SqlLexer.DESC_HASH:
                    {
                        if (!isGroup)
                        {
                            ascending = false;
                            pos += token.length();
                        }
                        break;
                    }
                    default:
                    {
                        throw new SQLParseException("'DESC' keyword expected.");
                    }
                }
            }

            this.addColumn(name, ascending);

            // The text ended after this column, so getLastToken() returns the column name.
            if (pos < 0 || pos >= length)
            {                   
                token = name;
                break;
            }

            // Skips the spaces.
            while (SqlLexer.CHAR_CLASS_TABLE[sql.charAt(pos)] == SqlLexer.CHAR_FLAG_SPACE)
            {
                pos++;
                if (pos == length)
                  break;
            }

            if (pos >= length)
              break;

            // After the spaces, only a comma may continue the list.
            if (sql.charAt(pos) != ',') 
              throw new SQLParseException("'ORDER BY' and" 
                  + " 'GROUP BY' list must be separated by comma.");

            // token is emptied because the next read starts at pos + token.length(); with "" that
            // is right after the comma.
            token = "";
            pos++;
        }

        Column[] newColumns = new Column[columnCount];

        Vm.copyArray(columns, 0, newColumns, 0, columnCount);
        columns = newColumns;

        // A negative pos is reported as the whole text consumed.
        if (pos < 0)
          pos = length;

        return pos;
    }

/**
 * Compares this object with the specified object for equality.
 *
 * @param obj Reference object with which to compare.
 * @return True if this object is the same as the obj argument, false otherwise.
 */
	public final boolean isSameAs(Object obj)
                                  
	{
        // obj must be an OrderByParser, otherwise the cast throws ClassCastException. Columns are
        // compared by index and direction only, not by name, so lists whose indexes are still -1
        // compare equal when their lengths and directions match.
        OrderByParser other = (OrderByParser)obj; 

        boolean isEqual;
        int index = 0, count = columnCount;

        isEqual = (count == other.columnCount);
        Column[] otherColumns = other.columns;
        
        while (isEqual && (index < count))
        {
            Column c1 = columns[index];
            Column c2 = otherColumns[index];

            isEqual = ((c1.index == c2.index) 
                && (c1.ascending ==  c2.ascending));
            index++;
        }

        return isEqual;
    }

/**
 * Returns the last token read.
 *
 * @return a String containing the last token read.
 */
    public final String getLastToken()
    {
        return token;
    }

}
