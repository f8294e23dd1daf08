package litebase;

import waba.sys.Vm;

/**
 * Analizes the 'select' part of a SQL statement.
 */

final class SelectParser
{

// Fields:

/**
 * Saves the lexem returned by nextToken.
 */
	private String token;

/**
 * The string being parsed.
 */
    private String sql;

/**
 * The length of the string being parsed.
 */
    private int length;

/**
 * The code of the last error.
 */
    private int errorCode = ERR_NONE;

/**
 * The current position being analized.
 */
	private int pos;

/**
 * Stores the type of the last read token.
 */
	private int tokenType = TOKEN_NONE;

/**
 * Stores the parsed columns.
 */
	protected Column[] columns = new Column[MAX_COLUMNS];

/**
 * Public flags field; not used by this parser.
 */
	public int flags;

/**
 * The number of columns parsed.
 */
	protected int columnCount;

/**
 * True if the select list is '*'.
 */
    protected boolean selectAll;

/**
 * True if there are any aggregate columns in the parsed column list.
 */
    protected boolean hasAggregate;

/**
 * True if there are any not aggregate columns. 
 */
    protected boolean hasColumn;

/**
 * True if there are any expressions in the parsed column list.
 */
    protected boolean hasExpression;

/**
 * True if the column has an alias.
 */
    protected boolean hasAlias;

// Private constants:

/**
 * The basic column list size. 
 */
	private static int MAX_COLUMNS = 128;

/**
 * A constant representing the "from" keyword. Defined in nextToken().
 */
	private static final int TOKEN_FROM = 1;

/**
 * A constant representing the ' * ' character. Defined in nextToken().
 */
	private static final int TOKEN_STAR = 6;

/**
 * A constant representing an open parenthesis. Defined in nextToken().
 */
	private static final int TOKEN_OPEN_PAREN = 2;

/**
 * A constant representing a close parenthesis. Defined in nextToken().
 */
	private static final int TOKEN_CLOSE_PAREN = 3;

/**
 * A constant representing a comma. Defined in nextToken().
 */
	private static final int TOKEN_COMMA = 7;

/**
 * A constant representing an identifier. Defined in nextToken().
 */
	private static final int TOKEN_IDENTIFIER = 4;

/**
 * The value set by nextToken() when no token was parsed.
 */
	private static final int TOKEN_NONE = 0;

/**
 * A constant representing the 'as' keyword. Defined in nextToken().
 */
	private static final int TOKEN_AS = 5;

/**
 * The initial size of the token buffer.
 */
	private static final int DEFAULT_CAPACITY = 32;

// Error messages:

/**
 * Stores the custom error messages.
 */
    protected static final String[] ERROR_MESSAGES;

/**
 * Indicates that there was no error.
 */
	protected static final int ERR_NONE = 0;

/**
 * Indicates that a string literal is not finished with a quote character.
 */
	protected static final int ERR_UNTERMINATED_LITERAL = 1;

/**
 * Indicates that a number has an invalid format.
 */
	protected static final int ERR_INVALID_NUMBER = 2;

/**
 * Indicates that an identifier has an invalid format.
 */
	protected static final int ERR_INVALID_TOKEN = 3;

/**
 * Indicates that a character is invalid on the source string.
 */
	protected static final int ERR_INVALID_CHARACTER = 4;

/**
 * Indicates that a more tokens were not expected to be found in the source 
 * string.
 */
	protected static final int ERR_UNEXPECTED_END = 5;

/**
 * Indicates that there was a syntax error in the query. 
 */
	protected static final int ERR_SYNTAX = 6;

/**
 * Indicates that an opening parenthesis character was expected to be found 
 * in the source string.
 */
	protected static final int ERR_MISSING_OPEN_PAREN = 7;

/**
 * Indicates that a closing parenthesis character was expected to be found 
 * in the source string.
 */
	protected static final int ERR_MISSING_CLOSE_PAREN = 8;

/**
 * Indicates that an identifier was expected.
 */
	protected static final int ERR_IDENTIFIER_EXPECTED = 9;

/**
 * Indicates that a the 'FROM' clause was expected.
 */
	protected static final int ERR_FROM_EXPECTED = 10;

/**
 * Indicates that the 'SELECT' keyword was expected.
 */
	protected static final int ERR_SELECT_EXPECTED = 11;

/**
 * Indicates that a column is unknown.
 */
	protected static final int ERR_UNKNOWN_COLUMN = 12;

/**
 * Indicates that a function is unknown.
 */
	protected static final int ERR_UNKNOWN_FUNCTION = 13;

/**
 * Indicates that an alias is already being used.
 */
	protected static final int ERR_ALIAS_IN_USE = 14;

/**
 * An alias is required for the column being parsed.
 */
	protected static final int ERR_ALIAS_REQUIRED = 15;

/**
 * The symbol '*' can not be used in this context.
 */
	protected static final int ERR_STAR_CONTEXT = 16;

/**
 * Indicates that the data type is incompatible with the function call.
 */
    protected static final int ERR_INCOMPATIBLE_FUNCTION_TYPE = 17;

/**
 * Indicates that the maximum number of fields in a select clause
 * was exceeded.
 */
	protected static final int ERR_TOO_MANY_FIELDS = 18;

/**
 * The size of the error message list.
 */
	protected static final int ERR_UNUSED = 19;

/**
 * Static initialization of the custom erro messages.
 */
    static 
    {
        // A code with no message assigned here gets null, and ERR_UNUSED must stay one above the
        // highest code.
        ERROR_MESSAGES = new String[ERR_UNUSED];
        ERROR_MESSAGES[ERR_NONE] = "No error";
        ERROR_MESSAGES[ERR_UNTERMINATED_LITERAL] =
            "Missing literal closing character";
        ERROR_MESSAGES[ERR_INVALID_CHARACTER] = "Invalid character";
        ERROR_MESSAGES[ERR_INVALID_NUMBER] = "Invalid number";
        ERROR_MESSAGES[ERR_INVALID_TOKEN] = "Invalid token";
        ERROR_MESSAGES[ERR_UNEXPECTED_END] = 
            "Unexpected end of expression, 'From' Clause is missing.";
        ERROR_MESSAGES[ERR_SYNTAX] = "Syntatical error";
        ERROR_MESSAGES[ERR_MISSING_OPEN_PAREN] =
            "Missing opening parenthesis";
        ERROR_MESSAGES[ERR_MISSING_CLOSE_PAREN] =
            "Missing closing parenthesis";
        ERROR_MESSAGES[ERR_IDENTIFIER_EXPECTED] = 
            "Identifier was expected";
        ERROR_MESSAGES[ERR_FROM_EXPECTED] = "'FROM' keyword expected";
        ERROR_MESSAGES[ERR_SELECT_EXPECTED] = "'SELECT' keyword expected";
        ERROR_MESSAGES[ERR_UNKNOWN_COLUMN] = "Unknown column";
        ERROR_MESSAGES[ERR_UNKNOWN_FUNCTION] = "Unknown function";
        ERROR_MESSAGES[ERR_ALIAS_IN_USE] = 
            "This alias is already being used in this expression";
        ERROR_MESSAGES[ERR_ALIAS_REQUIRED] = 
            "An alias is required for the aggregate function column";
        ERROR_MESSAGES[ERR_STAR_CONTEXT] = 
            "The symbol '*' can not be used in this context";
        ERROR_MESSAGES[ERR_TOO_MANY_FIELDS] = 
            "The maximum number of fields in a select clause was exceeded";
        ERROR_MESSAGES[ERR_INCOMPATIBLE_FUNCTION_TYPE] = 
            "Incompatible data type for the function call";
    }

// Constructors:

/**
 * Creates a new string parser.
 *
 * @param source the string to be parsed.
 * @pre source != null
 */
    protected SelectParser(String source) 
    {
        // source must not be null; its length is cached for all bound checks.
        this.sql = source;
        length = source.length();
    }

// Methods:

/**
 * Adds a new aggregate function column to the SelectParser list.
 *
 * @param function the aggregated function.
 * @param name the column name.
 * @throws SQLParseException if nore than the maximum number of fields were used.
 */
	private void addFunctionColumn(int function, String name) 
	throws SQLParseException
	{
		Column column;

		// Checked before storing, so at most MAX_COLUMNS columns fit.
		if (columnCount == MAX_COLUMNS) 
			fail(ERR_TOO_MANY_FIELDS);

		// The outer column gets no name, so setAlias() requires an explicit AS alias for it.
		column = new Column();
		column.isAggregate = true;
		column.function = function;
        column.isFunction =  true;

        column.dataType = SqlLexer.AGGREGATE_DATA_TYPES[function];

        // COUNT, the function that accepts '*', has no inner column:

        if (function != SqlLexer.FUNC_COUNT) 
        {
            Column innerColumn = new Column();
            column.inner = innerColumn;
            innerColumn.name = name.toLowerCase();
            innerColumn.alias = innerColumn.name;
            innerColumn.hash = NameHash.computeHash(innerColumn.name);
            innerColumn.aliasHash = innerColumn.hash;
        }

        columns[columnCount++] = column;
		hasAggregate = true;
	}

/**
 * Adds a new column to the SelectParser list.
 *
 * @param name the column name.
 * @throws SQLParseException if nore than the maximum number of fields were used.
 */
	private void addPlainColumn(String name)
	throws SQLParseException
	{
		if (columnCount == MAX_COLUMNS) 
			fail(ERR_TOO_MANY_FIELDS);

        Column column = new Column();
 
        column.name = name.toLowerCase();
        column.hash = NameHash.computeHash(column.name);
		// The alias is not set here; parseAlias() calls setAlias() right after, which defaults it
		// to this name.
		columns[columnCount++] = column;
		hasColumn = true;
	}

/**
 * Adds a scalar function column to the SelectParser list.
 *
 * @param function the aggregated function code.
 * @param name the column name.
 * @throws SQLParseException if nore than the maximum number of fields were used.
 */
	private void addCastColumn(int function, String name)
	throws SQLParseException
	{
		if (columnCount == MAX_COLUMNS) 
			fail(ERR_TOO_MANY_FIELDS);

        Column column = new Column();
        column.isCast = true;
        column.function = function;
        column.isFunction = true;

        column.dataType = SqlLexer.SCALAR_DATA_TYPES[function];

        Column innerColumn = new Column();
        column.inner = innerColumn;
        innerColumn.name = name.toLowerCase();
        innerColumn.alias = innerColumn.name;
        innerColumn.hash = NameHash.computeHash(innerColumn.name);
        innerColumn.aliasHash = innerColumn.hash;
        // Cast columns set neither hasAggregate nor hasColumn.
        columns[columnCount++] = column;
    }

/**
 * Adds the star column to the SelectParser list.
 *
 * @throws SQLParseException if nore than the maximum number of fields were used.
 */
	private void addStarColumn()
	throws SQLParseException
	{
		if (columnCount == MAX_COLUMNS) 
			fail(ERR_TOO_MANY_FIELDS);

        Column column = new Column();
        // '*' gets no name or alias; parseSelectList() allows it only as the sole item.
        column.isStar = true;
        columns[columnCount++] = column;
    }

    public final int parse()
    throws SQLParseException
    {
        // fail() here reports the position just past the first word.
        token = nextToken();

        if (!token.equals("select")) 
            fail(ERR_SELECT_EXPECTED);

        this.parseSelectList();

        // Copy the columns to an exact-size array, unless '*' was used
        if (columns[0].isStar) 
        {
            // For '*' the list is discarded: columns becomes null and columnCount 0. Since '*' can
            // only be the sole item, columns[0] decides.
            columns = null;
            columnCount = 0;
        } 
        else 
        {
            Column[] newColumns = new Column[columnCount];

            Vm.copyArray(columns, 0, newColumns, 0, columnCount);

            columns = newColumns;
        }
        // On success the last token read is FROM, so pos is just past it.
        return pos;
    }

    // Helper functions

    /**
     * Reads the next token from the source string and sets its type.
     *
     * @return the token read, or an empty string at the end of the source.
     */
    private String nextToken()
    throws SQLParseException
    {
        char ch;
        StringBuffer buffer = new StringBuffer(DEFAULT_CAPACITY);

// Eats the spaces

        while  ((pos < length) 
                && (SqlLexer.CHAR_CLASS_TABLE[sql.charAt(pos)] == SqlLexer.CHAR_FLAG_SPACE)) 
        {
            pos++;
        }

        if (pos >= length) 
        {
            // End of text gives TOKEN_NONE and the empty string.
            tokenType = TOKEN_NONE;
            return "";
        }

        ch = sql.charAt(pos);
        buffer.append(ch);
        pos++;

        // Words are read by the same class bits as in WhereParser, but lower-cased as a whole
        // afterwards; 'from' and 'as' are the only keywords.
        if ((SqlLexer.CHAR_CLASS_TABLE[ch] & SqlLexer.CHAR_FLAG_IDENT_START) != 0) 
        {
            String keyword;

            while (pos < length) 
            {
				char next = sql.charAt(pos);

				if ((SqlLexer.CHAR_CLASS_TABLE[next] & SqlLexer.CHAR_FLAG_IDENT_PART) == 0) 
                {
                    break;
                }

                buffer.append(next);
                pos++;
            }

            keyword = buffer.toString().toLowerCase();

            if (keyword.equals("from")) 
                tokenType = TOKEN_FROM;
            else if (keyword.equals("as"))
                tokenType = TOKEN_AS;
            else
                tokenType = TOKEN_IDENTIFIER;

            return keyword;

        }

        switch (ch) 
        {
            case '(':
            {
                tokenType = TOKEN_OPEN_PAREN;
                break;   
            }
            
            case ')':
            {
                tokenType = TOKEN_CLOSE_PAREN;
                break;   
            }
            
            case '*':
            {
                tokenType = TOKEN_STAR;
                break;   
            }
            
            case ',':
            {
                tokenType = TOKEN_COMMA;
                break;   
            }

            // Outside words only ( ) * and , are accepted; any other character fails at its own
            // position.
            default: 
            {
                failAt(ERR_INVALID_CHARACTER, pos - 1);
            }
        }

        return buffer.toString();
    }

    /**
     * Return the last token read.
     *
     * @return the last token read on the sourcee string.
     */
    private String getToken()
    {
        return token;
    }

    private void parseSelectItem()
    throws SQLParseException
    {
        String name;

        // A name found in both function lists is treated as an aggregate, because
        // aggregateFunction is checked first below.
        int aggregateFunction = SqlLexer.aggregateFunctionIndex(token);
        int scalarFunction = SqlLexer.scalarFunctionIndex(token);

        if ((aggregateFunction == SqlLexer.FUNC_NONE) && (scalarFunction == SqlLexer.SCALAR_NONE)) 
        {
            this.addPlainColumn(token);

        }
        else 
        {
            token = nextToken();

            if (tokenType != TOKEN_OPEN_PAREN) 
                fail(ERR_MISSING_OPEN_PAREN); 

            token = nextToken();

            // The argument must be a single identifier; '*' is accepted only for COUNT.
            if ((tokenType != TOKEN_IDENTIFIER) && 
                ((tokenType != TOKEN_STAR) || (aggregateFunction != SqlLexer.FUNC_COUNT))) 
                fail(ERR_IDENTIFIER_EXPECTED);
        
            if ((tokenType == TOKEN_STAR) && (aggregateFunction != SqlLexer.FUNC_COUNT)) 
                fail(ERR_STAR_CONTEXT);

            name = token;
            token = nextToken();

            if (tokenType != TOKEN_CLOSE_PAREN) 
                fail(ERR_MISSING_CLOSE_PAREN); 

            if (aggregateFunction != SqlLexer.FUNC_NONE) 
                addFunctionColumn(aggregateFunction, name);
            else 
                this.addCastColumn(scalarFunction, name);
        }
    }

    private void parseAlias()
    throws SQLParseException
    {
        // Reads one token past the item. Without AS, that token is left for parseSelectList() to
        // check for ',' or FROM, so an alias written without AS fails there with
        // ERR_FROM_EXPECTED.
        parseSelectItem();
        token = nextToken();

        if (tokenType == TOKEN_AS)
        {
            token = nextToken();
            
            if (tokenType != TOKEN_IDENTIFIER) 
                fail(ERR_IDENTIFIER_EXPECTED);
            
            setAlias(token);
            token = nextToken();
        }
        else
        {
            setAlias(null);
        }
    }

    private void parseSelectList()
    throws SQLParseException
    {

        // One level of recursion per comma. '*' is accepted only as the first item and must be
        // followed directly by FROM, so "a, *" and "*, a" both fail.
        token = nextToken();

        switch (tokenType) 
        {
            case TOKEN_IDENTIFIER:
            {
                parseAlias();
            
                if ((tokenType != TOKEN_COMMA) && (tokenType != TOKEN_FROM)) 
                    fail(ERR_FROM_EXPECTED);
                
                if (tokenType == TOKEN_COMMA) 
                    parseSelectList();

                break;
            }

            case TOKEN_STAR:
            {
                if (columnCount > 0) 
                    fail(ERR_STAR_CONTEXT);

                this.addStarColumn();
                token = nextToken();

                if (tokenType != TOKEN_FROM) 
                {
                    fail(ERR_FROM_EXPECTED);
                }
                break;
            }

            // An empty list, or a comma with no item after it
            default:
                fail(ERR_IDENTIFIER_EXPECTED);
        }
    }

    private void setAlias(String alias)
    throws SQLParseException
    {
        // Applies to the column just added. Without AS, a plain column takes its own name as
        // alias; function columns have no name and need AS.
        Column column = columns[columnCount - 1];
        String token;

        if (alias == null)
        {
            if (column.isFunction)
                fail(ERR_ALIAS_REQUIRED);

            token = column.name;
        }
        else
        {
            token = alias.toLowerCase();
        }

        // Aliases are lower-cased, so duplicates are found case-insensitively: "select a, b as A"
        // fails with ERR_ALIAS_IN_USE, and so does listing the same plain column twice.
        for (int i = 0; i < (columnCount - 1); i++) 
        {
            if (columns[i].alias.equals(token)) 
                fail(ERR_ALIAS_IN_USE);
        }

        column.alias = token;
        column.aliasHash = NameHash.computeHash(token);
    }

    private void fail(int errorCode) 
    throws SQLParseException
    {
        // Reports pos, just past the last token read.
        this.errorCode = errorCode;

        // Requires a token to have been read.
        token.length();

        throw new SQLParseException(ERROR_MESSAGES[this.errorCode], pos);

    }

    private void failAt(int errorCode, int position) 
    throws SQLParseException
    {
        this.errorCode = errorCode;
        throw new SQLParseException(ERROR_MESSAGES[this.errorCode], position);
    }
}
