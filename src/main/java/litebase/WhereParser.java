package litebase;

import waba.sys.Vm;
import waba.util.IntHashtable;

/**
 * Analizes literal SQL conditional expressions.
 */

final class WhereParser 
{

// Fields:

/**
 * Public numeric value, available to the users of this parser.
 */
    public int numericValue;

/**
 * The token type set by nextToken() when the end of the source string or an
 * 'ORDER' or 'GROUP' keyword was reached.
 */
    private static final int TOKEN_END = 1;

/**
 * The token type set by nextToken() when a boolean operator ('and' or 'or')
 * was parsed.
 */
    private static final int TOKEN_BOOLEAN = 2;

/**
 * The token type set by nextToken() when a LIKE operator was parsed.
 */
    private static final int TOKEN_LIKE = 9;

/**
 * The token type set by nextToken() when a NOT operator was parsed.
 */
    private static final int TOKEN_NOT = 8;

/**
 * The token type set by nextToken() when a relational operator was parsed.
 */
    private static final int TOKEN_OPERATOR = 3;

/**
 * The token type set by nextToken() when a quoted literal string was parsed.
 */
    private static final int TOKEN_LITERAL = 4;

/**
 * The token type set by nextToken() when an open parenthesis character
 * was parsed.
 */
    private static final int TOKEN_OPEN_PAREN = 5;

/**
 * The token type set by nextToken() when an closing parenthesis character
 * was parsed.
 */
    private static final int TOKEN_CLOSE_PAREN = 6;

/**
 * The token type set by nextToken() when an identifier was parsed.
 */
    private static final int TOKEN_IDENTIFIER = 7;

/**
 * The token type set by nextToken() when a `?' character is found.
 */
    private static final int TOKEN_PARAMETER = 11;

/**
 * The token type set by nextToken() when a numeric value was parsed.
 */
    private static final int TOKEN_NUMBER = 10;

/**
 * The token type set by nextToken() when a scalar function was parsed.
 */
    private static final int TOKEN_FUNCTION = 12;

/**
 * The token type when no token has yet been parsed.
 */
    private static final int TOKEN_NONE = 0;

/**
 * The object representing the root node of the parsed where clause.
 */
    protected Identifier root;

/**
 * Generic purpose variable.
 */
    protected Object extra;

/**
 * Holds alias/numeric id pairs.
 */
    protected IntHashtable aliasIds;

/**
 * Array holding the keyIds.
 */
    protected int[] fieldIds;

/**
 * The initial size of the stack.
 */
    private static final int DEFAULT_CAPACITY = 32;

/**
 * Stores the parsed columns from the where clause.
 */
    protected Column[] columns = new Column[SqlLexer.MAX_IDENTIFIER_LENGTH];

/**
 * The number of columns in this grammar.
 */
    protected int columnCount;

/**
 * Maps the name slot of each column to its index in columns.
 */
    protected  IntHashtable columnSlots =
        new IntHashtable(SqlLexer.MAX_IDENTIFIER_LENGTH);

/**
 * Stores the parameter ('?') nodes in the order they appeared in the clause.
 */
    protected Identifier[] conditions = new Identifier[SqlLexer.MAX_PARAMETERS];

/**
 * The number of parameter nodes in this grammar.
 */
    protected int conditionCount;

/**
 * The initial stack capacity.
 */
    protected int initialCapacity = DEFAULT_CAPACITY;

/**
 * Represents the operators in the stack.
 */
    protected int[] stackOps = new int[initialCapacity];

/**
 * Represents the nodes in the stack.
 */
    protected Identifier[] stackNodes = new Identifier[initialCapacity];

/**
 * Represents the precedence of the operators in the stack.
 */
    protected int[] stackPrec = new int[initialCapacity];

/**
 * The current top of the stack.
 */
    protected int stackTop = 0;

/**
 * The expression depth.
 */
    protected int depth;

/**
 * The last token read from the lexer; empty until the first one is read.
 */
    private String token = "";

/**
 * The type of the current token.
 */
    private int tokenType = TOKEN_NONE;

/**
 * The source string passed to this class at the constructor.
 */
    private String source;

/**
 * The current position in the source string.
 */
    private int pos;

/**
 * The length of the source string.
 */
    private int length;

/**
 * Used to know if parse() is being called by the parse of a HAVING or WHERE
 * clause.
 */
    protected boolean isWhere;

/**
 * The index of the scalar function of the last parsed function token.
 */
    public int functionIndex = -1;

/**
 * The last parsed leaf node. Can be accessed to set the minimum and maximum
 * long values of a condition.
 */
   protected Identifier lastNode;

/**
 * The error code returned in the parse method.
 */
    private int errorCode = ERR_NONE;
   
/**
 * The hashtable holding the logical and relational operator map.
 */
    private static IntHashtable operatorCodes;

// Constructors: //

/**
 * Creates a parser for the given source string.
 *
 * @param source the source string to be parsed.
 */
    protected WhereParser(String source) 
    {
        // source must not be null, because its length is read at once and cached for every later
        // bound check.
        this.source = source;
        length = source.length();
    }
   
// Methods: //

/**
 * The public method of this class. Calls nextToken() and parseWhere(). All 
 * errors detected in the parse are reported in a SQLParseException
 * that contains the position in the source string and a detailed error message.
 *  
 * @return the position pointer.
 */         

    public final int parse()
    throws SQLParseException 
    {
        token = nextToken();
        // isWhere has to be set before parseWhere() runs, because nextToken() consults it to
        // decide whether a following clause keyword ends the clause or is an error.
        isWhere = token.equals("where");
        boolean isHaving = token.equals("having");

        // fail() reports the position just past this first word.
        if (!isWhere && !isHaving)
            fail(ERR_WHERE_EXPECTED);

        root = parseWhere();


        // Shrinks columns and conditions to exactly columnCount and conditionCount entries, so the
        // array length equals the count. With no '?' in the clause, conditions becomes an empty
        // array, not null.
        Column[] newColumns = new Column[columnCount];

        Vm.copyArray(columns, 0, newColumns, 0, columnCount);

        columns = newColumns;

        Identifier[] newConditions = new Identifier[conditionCount];

        Vm.copyArray(conditions, 0, newConditions, 0, conditionCount);

        conditions = newConditions;

        // pos is now just past the token that ended the clause: either the source length, or the
        // end of the clause keyword that stopped the parse.
        return pos;
    }

/**
 * Returns the root of the tree.
 */
    private Identifier getRoot()
    {
        return root;
    }

/**
 * Reads the next token from the source string and sets its type in tokenType.
 * When there are no more tokens, the type is TOKEN_END.
 *
 * @return the token read, or an empty string at the end of the source.
 */

    private String nextToken()
    throws SQLParseException
    {
		char ch, next;
        int functionCode;
        StringBuffer buffer = new StringBuffer(DEFAULT_CAPACITY);

// Eats the spaces.
        while  ((pos < length) 
                && (SqlLexer.CHAR_CLASS_TABLE[source.charAt(pos)] == SqlLexer.CHAR_FLAG_SPACE)) 
        {
            pos++;
        }

        // At end of text the token is the empty string, so callers computing pos - token.length()
        // get pos itself.
        if (pos >= length) 
        {
            tokenType = TOKEN_END;
            return "";
        }

        ch = source.charAt(pos);

        // Only ASCII capitals are folded, by adding 32 ('A', 65, becomes 'a', 97). The rest of a
        // word is folded in the loop below; quoted literals keep their case.
        if ((ch >= 'A') && (ch <= 'Z')) 
        {
            ch += 32;
        }

        buffer.append(ch);
        pos++;

        // A character whose class has CHAR_FLAG_IDENT_START starts a word, and the word continues
        // while characters have CHAR_FLAG_IDENT_PART in their class.
        if ((SqlLexer.CHAR_CLASS_TABLE[ch] & SqlLexer.CHAR_FLAG_IDENT_START) != 0) 
        {
            while (pos < length) 
            {
				next = source.charAt(pos);

				if ((SqlLexer.CHAR_CLASS_TABLE[next] & SqlLexer.CHAR_FLAG_IDENT_PART) == 0) 
                {
                    break;
                }

				// To lower case:
				if ((next >= 'A') && (next <= 'Z'))
					next += 32;

				buffer.append(next);
                pos++;
            }

            String keyword;
            
            // A word found by scalarFunctionIndex() is a function call; any other word is a
            // keyword or an identifier.
            if ((functionCode = 
                SqlLexer.scalarFunctionIndex((keyword = buffer.toString()))
                ) == SqlLexer.SCALAR_NONE) 
            {
                // Keywords are recognised by String.hashCode() of the lower-case word alone, so
                // adding a keyword means adding its hash here.
                switch (keyword.hashCode())
                { 
                    // ORDER ends the clause in both WHERE and HAVING. pos stays past it, and that
                    // is the value parse() returns.
                    case SqlLexer.ORDER_HASH:
                    {
                        tokenType = TOKEN_END;
                        break;
                    }
                
                    // OR and AND become TOKEN_BOOLEAN; applyToken() resolves their codes through
                    // operatorCodes.
                    case SqlLexer.OR_HASH:
                    case SqlLexer.AND_HASH:
                    {
                        tokenType = TOKEN_BOOLEAN;
                        break;
                    }

                    // GROUP may end a WHERE clause but is rejected after HAVING.
                    case SqlLexer.GROUP_HASH:
                    {
                        if (!isWhere)
                            fail(ERR_HAVING_GROUP_CONFLICT);
                        tokenType = TOKEN_END;
                        break;
                    }
                        
                    case SqlLexer.NOT_HASH:
                    {
                        tokenType = TOKEN_NOT;
                        break;
                    }
                    
                    case SqlLexer.LIKE_HASH:
                    {
                        tokenType = TOKEN_LIKE;
                        break;
                    }

                    default:
                    {
                        tokenType = TOKEN_IDENTIFIER;
                        break;
                    }
                }
            }
            else
            {
                // A function must be written as name, '(', one token, ')'. These nested calls
                // overwrite tokenType, so TOKEN_FUNCTION is set only after them.
                token = nextToken();

                if (tokenType != TOKEN_OPEN_PAREN)
                    fail(ERR_MISSING_CLOSE_PAREN); 

                token = nextToken();
                String tempToken = token;
                token = nextToken();
            
                if (tokenType != TOKEN_CLOSE_PAREN)
                    fail(ERR_MISSING_CLOSE_PAREN); 

                tokenType = TOKEN_FUNCTION;
                // The function is passed on through functionIndex. The token returned is its
                // lower-cased argument, not the function name; for example, a function applied to
                // (Col) returns "col".
                functionIndex = functionCode;

                keyword = tempToken.toLowerCase();
            }

            return keyword;
        }

        // A character whose class has CHAR_FLAG_DIGIT starts a number, which becomes
        // TOKEN_NUMBER.
        if ((SqlLexer.CHAR_CLASS_TABLE[ch] & SqlLexer.CHAR_FLAG_DIGIT) != 0) 
        {
            // Spaces may separate a sign from what follows. '+' is dropped from the token and '-'
            // is kept. A sign at the end of text, or one followed by a character without
            // CHAR_FLAG_SUFFIX, is ERR_INVALID_NUMBER.
            if ((ch == '-') || (ch == '+')) 
            {
				if (ch == '+')
				  buffer.setLength(0);

                while (pos < length 
                       && (SqlLexer.CHAR_CLASS_TABLE[source.charAt(pos)] 
                           == SqlLexer.CHAR_FLAG_SPACE)) 
                {
                    pos++;
                }
                
                if (pos >= length) 
                {
                    fail(ERR_INVALID_NUMBER);
                }

                next = source.charAt(pos);

                if ((SqlLexer.CHAR_CLASS_TABLE[next] & SqlLexer.CHAR_FLAG_SUFFIX) == 0) 
                {
                    fail(ERR_INVALID_NUMBER);
                }

                buffer.append(next);
                pos++;
            }

            // Characters are taken while their class has CHAR_FLAG_SUFFIX; the first character is
            // already in the buffer.
            while (pos < length) 
            {
				next = source.charAt(pos);

				if ((SqlLexer.CHAR_CLASS_TABLE[next] & SqlLexer.CHAR_FLAG_SUFFIX) == 0) 
                {
                    break;
                }

				buffer.append(next);
				pos++;
            }

            tokenType = TOKEN_NUMBER;
        }
        else 
        {
            if (ch == '(') 
            {
                tokenType = TOKEN_OPEN_PAREN;
            }
            else 
            {
                if (ch == ')') 
                {
                    tokenType = TOKEN_CLOSE_PAREN;
                }
                else 
                {

                    if (ch == '?')
                    {
                        tokenType = TOKEN_PARAMETER;
                    }
                    else
                    {
                        // The opening quote is removed, and the text runs to the next quote, which
                        // is consumed but not kept. No escape exists for a quote inside the
                        // literal.
                        if (ch == '\'') 
                        {
                            boolean closed = false;
                            tokenType = TOKEN_LITERAL;
                            buffer.delete(0, 1);
    
                            while (pos < length) 
                            {
                                next = source.charAt(pos);
                                pos++;
                                if (next == '\'') 
                                {
                                    closed = true;
                                    break;
                                }
                                buffer.append(next);
                            }
                            if (!closed) {
                                // An unterminated literal is reported at the end of the source.
                                failAt(ERR_UNTERMINATED_LITERAL, pos);
                            }
                        }
                        else 
                        {
                            if (SqlLexer.CHAR_CLASS_TABLE[ch] == SqlLexer.CHAR_FLAG_OPERATOR) 
                            {
                                boolean isSymbol = true;
                                tokenType = TOKEN_OPERATOR;
        
                                if (pos < length) {
                                    next = source.charAt(pos);
        
                                    switch (ch) 
                                    {
                                        // Falls through on purpose. A lone '<' passes the '>'
                                        // check because next is not '=', then stops at the break
                                        // of the '=' case, so the results are '<', '<=' or '<>'.
                                        case '<':
                                            if ((next == '=') || (next == '>')) 
                                            {
                                                buffer.append(next);
                                                pos++;
                                                if (pos < length) 
                                                {
                                                    next = source.charAt(pos);
                                                }
                                                else 
                                                {
                                                    // At end of text next is set to a blank, so the
                                                    // check below accepts an operator at the very end.
                                                    next = ' ';
                                                }
                                                break;
                                            }
                                        case '>':
                                            {
                                                if (next == '=') 
                                                {
                                                    buffer.append(next);
                                                    pos++;
                                                    if (pos < length) 
                                                    {
                                                        next = source.charAt(pos);
                                                    }
                                                    else 
                                                    {
                                                        next = ' ';
                                                    }
                                                }
                                            }
        
                                        // '=' is always a single character; in "==" the second '='
                                        // is an operator character and fails the check below.
                                        case '=':
                                            break;
        
                                        // '!' is only valid as part of '!='.
                                        case '!':
                                            {
                                                if (next == '=') 
                                                {
                                                    buffer.append(next);
                                                    pos++;
                                                    
                                                    if (pos < length) 
                                                    {
                                                        next = source.charAt(pos);
                                                    }
                                                    else 
                                                    {
                                                        next = ' ';
                                                    }
                                                }
                                                else 
                                                {
                                                    failAt(ERR_INVALID_TOKEN, pos);
                                                }
                                                break;
                                            }
        
                                        // Any other operator character becomes a one-character
                                        // token with no check of what follows; applyToken()
                                        // rejects it unless operatorCodes holds it.
                                        default:
                                            isSymbol = false;
                                    }
        
                                    if (isSymbol) 
                                    {
                                        // An operator must be followed by a quote, '?', a space,
                                        // or a character that starts a word or a number. So
                                        // "a<<b" fails here, at the position of the last operator
                                        // character.
                                        if ((next != '\'') 
                                            && (next != '?') 
                                            && ((SqlLexer.CHAR_CLASS_TABLE[next]
                                                & (SqlLexer.CHAR_FLAG_SPACE
                                                   | SqlLexer.CHAR_FLAG_IDENT_START
                                                   | SqlLexer.CHAR_FLAG_DIGIT)) == 0))
                                        {
                                            failAt(ERR_INVALID_TOKEN, pos - 1);
                                        }
                                    }
                                }
                            }
                            else 
                            {
                                failAt(ERR_INVALID_CHARACTER, pos - 1);
                            }
                        }
                    }
                }
            }
        }

		// For parentheses and '?' the token is that single character.
		return buffer.toString();
    }

/**
 * Checks if this tree is empty.
 *
 * @return true if the tree is empty, false otherwise.
 */
    public final boolean isEmpty()
    {
        return (root == null);
    }

/**
 * Returns the last token read.
 *
 * @return a String containing the last token read.
 */
    public final String getToken()
    {
        return token;
    }

/**
 * Parses a general conditional expression from the source.
 */

    private Identifier parseExpression()
    throws SQLParseException
    {
        // Grammar: a comparison or a parenthesised expression, optionally followed by a connector
        // and another expression; or NOT followed by an expression. Recursion runs to the right
        // and gives AND and OR no precedence, so "a=1 and b=2 or c=3" becomes and(a=1, or(b=2,
        // c=3)).
        Identifier node = null;
        Identifier parent = null;

        switch (tokenType) 
        {
            case TOKEN_LITERAL:
            case TOKEN_IDENTIFIER:
            case TOKEN_NUMBER:
            case TOKEN_FUNCTION:
            case TOKEN_PARAMETER:
            {
                node = parseComparison();
                token = nextToken(); 

                // After a comparison only a connector, the end, or ')' may follow. A ')' is left
                // for the caller that opened it, and parseWhere() rejects it at top level.
                if ((tokenType != TOKEN_BOOLEAN) 
                    && (tokenType != TOKEN_END)
                    && (tokenType != TOKEN_CLOSE_PAREN))
                   failAt(ERR_BOOLEAN_EXPECTED, pos - token.length());

                if (tokenType == TOKEN_BOOLEAN) 
                {
                    // The connector node keeps the left side in prev and the rest of the
                    // expression in next.
                    parent = new Identifier(this);
                    applyToken(parent);
                    parent.setPrev(node);
                    node = parent;
                    token = nextToken();
                    parent.setNext(parseExpression());
                }
                break;
            }

            case TOKEN_OPEN_PAREN:
            {
                token = nextToken(); 
                node = parseExpression();

                if (tokenType != TOKEN_CLOSE_PAREN) 
                {
                    failAt(ERR_MISSING_CLOSE_PAREN, pos - token.length());
                }

                token = nextToken();

                if ((tokenType != TOKEN_BOOLEAN) 
                    && (tokenType != TOKEN_END)
                    && (tokenType != TOKEN_CLOSE_PAREN))
                    failAt(ERR_BOOLEAN_EXPECTED, pos - token.length());
                
                if (tokenType == TOKEN_BOOLEAN) 
                {
                    parent = new Identifier(this);
                    applyToken(parent);
                    parent.setPrev(node);
                    node = parent;
                    token = nextToken(); 
                    parent.setNext(parseExpression());
                }
                break;
            }

            case TOKEN_NOT:
            {
                // NOT is unary: only next is set and prev stays null. It covers everything to its
                // right, so "not a=1 and b=2" becomes not(and(a=1, b=2)).
                parent = new Identifier(this);
                applyToken(parent);
                node = parent;
                token = nextToken();
                parent.setNext(parseExpression());
                break;
            }
            
            default:
            {
                // Reached for an operator, ')' or end where an operand or '(' was expected; the
                // position is the start of that token.
                failAt(ERR_SYNTAX, pos - token.length());
            }
            
        }

        return node;
    }
   
/**
 * Parses a binary relational expression.
 */
    
    private Identifier parseComparison()
    throws SQLParseException
    {
        // All three nodes are built before validation. Any failure throws, so a half-filled node
        // is never returned. The result holds the left operand in prev and the right operand in
        // next.
        Identifier node = new Identifier(this);
        Identifier left = new Identifier(this);
        Identifier right = new Identifier(this);
        
        switch (tokenType) 
        {
            case TOKEN_LITERAL:
            case TOKEN_IDENTIFIER:
            case TOKEN_NUMBER:
            case TOKEN_FUNCTION:
            case TOKEN_PARAMETER:
            {
// Parse the left operand:

                applyToken(left);
                
                token = nextToken(); // Eats the left operand.
                
// Parse the operator between the two operands:

                if ((tokenType != TOKEN_OPERATOR) 
                    && (tokenType != TOKEN_LIKE) 
                    && (tokenType != TOKEN_NOT)) 
                {
                    failAt(ERR_RELATIONAL_EXPECTED, pos - token.length());
                }

                // NOT here is only valid as "not like". The token becomes "not_like", which
                // applyToken() maps to 14 because it is not "like".
                if (tokenType == TOKEN_NOT) 
                {
                    token = nextToken();

                    if (tokenType != TOKEN_LIKE)
                      failAt(ERR_PATTERN_EXPECTED, pos - token.length()); 
                    token = ("not_" + token);
                }

                applyToken(node);
// Gets the right operand:

                token = nextToken(); // Eats the operator.

                // The right operand may be an identifier, literal, number or '?', but not a
                // function call, which is allowed only on the left.
                if ((tokenType != TOKEN_IDENTIFIER) 
                    && (tokenType != TOKEN_LITERAL)
                    && (tokenType != TOKEN_NUMBER)
                    && (tokenType != TOKEN_PARAMETER)) 
                {
                    failAt(ERR_OPERAND_EXPECTED, pos - token.length());
                }
                
                applyToken(right);
                break;
            }
            
            default:
            {
                failAt(ERR_SYNTAX, pos - token.length());
            }
        }
        
        node.setPrev(left);
        node.setNext(right);
        return node;
    }
   
/**
 * Reads the first token, calls parseExpression() and checks that the end of
 * the clause was reached.
 */
    private Identifier parseWhere()
    throws SQLParseException
    {
        Identifier node = null;
        
        // An empty clause, with the end right after WHERE or HAVING, matches no case and fails
        // with ERR_SYNTAX.
        token = nextToken();
 
        switch (tokenType) 
        {
            case TOKEN_LITERAL:
            case TOKEN_OPEN_PAREN:
            case TOKEN_IDENTIFIER:
            case TOKEN_NOT:
            case TOKEN_NUMBER:
            case TOKEN_FUNCTION:
            case TOKEN_PARAMETER:
            {
               node = parseExpression();
               break;
            }

            default:
            {
                failAt(ERR_SYNTAX, pos - token.length());
            }
        }

        // Every token up to the end must have been used; this catches a ')' without a matching '('
        // at top level.
        if (tokenType != TOKEN_END) 
        {
            failAt(ERR_SYNTAX, pos - token.length());
        }

        return node;
    }

/** 
 * Sets the node's content according to the current token.
 */

    private void applyToken(Identifier node)
    throws SQLParseException
    {
        int code;

        switch (tokenType) 
        {
            case TOKEN_OPERATOR:
            case TOKEN_BOOLEAN:
            {
                // Operators and connectors are looked up by the hash of their exact text, and a
                // negative result counts as unknown. The code is kept in maxLength.
                code = operatorCodes.get(token.hashCode());

                if (code < 0)
                  failAt(ERR_RELATIONAL_EXPECTED, pos - token.length());

                node.maxLength = code;

                break;
            }
            
            case TOKEN_IDENTIFIER:
            { 
                node.initUntyped(token);      
                break;
            }
            
            case TOKEN_FUNCTION:
            {
                node.initTyped(functionIndex, token);
                break;
            }

            case TOKEN_LITERAL:
            {
                node.storeText(token);

                break;
            }
            
            case TOKEN_PARAMETER:
            {   
                // Checked before storing, so conditions cannot overflow; conditions[i] is the i-th
                // '?' in the order it appears.
                if (conditionCount == SqlLexer.MAX_PARAMETERS)
                  failAt(ERR_TOO_MANY_PARAMS, pos - token.length());

                node.markDirty();
                conditions[conditionCount] = node;
                conditionCount++;

                break;
            }

            // Any LIKE token other than "like" itself, that is "not_like" from parseComparison(),
            // gets 14.
            case TOKEN_LIKE: 
            {
                // 13: like, 14: not like.
                if (token.equals("like"))
                  code = 13;
                else
                  code = 14;

                node.maxLength = code;
                break;
            }

            case TOKEN_NOT:
            {
                // 3 marks NOT, between the connector codes 1-2 and the relational codes 4-9.
                node.maxLength = 3;
                break;
            }

            case TOKEN_NUMBER:
            {
                // A false result from bindName() marks the number text as invalid.
                if (!node.bindName(token)) 
                    failAt(ERR_INVALID_NUMBER, pos - token.length());
            }
        }
    }

// Error handling methods: // 

/**
 * Builds the SQLParseException object with the specified error msg
 * at the current position.
 *
 * @param errorCode the id of the error message.
 * @throws SQLParseException signalling the error.
 */
    protected final void fail(int errorCode) throws SQLParseException
    {
        // Reports the current pos, just past the last token read; failAt() takes an explicit
        // position instead.
        this.errorCode = errorCode;
        // token is never null, even while the first token is being read.
        token.length();

        throw new SQLParseException(ERROR_MESSAGES[this.errorCode], pos);
    }

/**
 * Builds the SQLParseException object with the specified error msg
 * and position.
 *
 * @param code the id of the error message.
 * @param position the position of the error on the original SQL String.
 * @throws SQLParseException signalling the error.
 */
    private void failAt(int code, int position) 
    throws SQLParseException
    {
        errorCode = code;
        throw new SQLParseException(ERROR_MESSAGES[errorCode], position);
    }

/**
 * Returns the original string to be parsed.
 *
 * @return the source string passed to the constructor.
 */
    private String getSource()
    {
        return source;
    }

/**
 * Stores the error messages.
 */
    protected static final String[] ERROR_MESSAGES;

// Error message list:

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
 * Indicates that a more tokens were expected to be found in the source string.
 */
    protected static final int ERR_SYNTAX = 6;

/**
 * Indicates that a closing parenthesis character was expected to be found 
 * in the source string.
 */
    protected static final int ERR_MISSING_CLOSE_PAREN = 7;

/**
 * Indicates that a relational operator was expected.
 */
    protected static final int ERR_RELATIONAL_EXPECTED = 8;

/**
 * Indicates that a right operand was expected after the operator.
 */
    protected static final int ERR_OPERAND_EXPECTED = 9;

/**
 * Indicates that a boolean operator or the end of the source was expected.
 */
    protected static final int ERR_BOOLEAN_EXPECTED = 10;

/**
 * Indicates that a pattern matching operator was expected.
 */
    protected static final int ERR_PATTERN_EXPECTED = 11;

/**
 * Indicates that the 'WHERE' or 'HAVING' keyword was expected.
 */
    protected static final int ERR_WHERE_EXPECTED = 12;

/**
 * Indicates that a 'HAVING' clause is followed by a 'GROUP BY' clause.
 */
    protected static final int ERR_HAVING_GROUP_CONFLICT = 13;

/**
 * Indicates that the maximum number of different fields in a WHERE clause
 * was exceeded.
 */
    protected static final int ERR_TOO_MANY_FIELDS = 14;

/**
 * Indicates that the maximum number of paramList in a WHERE clause
 * was exceeded.
 */
    protected static final int ERR_TOO_MANY_PARAMS = 15;

/**
 * Indicates that both types in a comparison are not compatible.
 */
    protected static final int ERR_INCOMPATIBLE_TYPES = 16;

/**
 * Indicates that a column is unknown.
 */
    protected static final int ERR_UNKNOWN_COLUMN = 17;

/**
 * The size of the error message list.
 */
    protected static final int ERR_UNUSED = 18;

// Fields initialization: //

    static 
    {
// Error messages initialization: //

        ERROR_MESSAGES = new String[ERR_UNUSED];

        // Every code passed to fail() or failAt() indexes this array, so each code needs a message
        // here, and ERR_UNUSED must stay one above the highest code.
        ERROR_MESSAGES[ERR_NONE] = "No error";
        ERROR_MESSAGES[ERR_UNTERMINATED_LITERAL] =
            "Missing literal closing character";
        ERROR_MESSAGES[ERR_INVALID_CHARACTER] = "Invalid character";
        ERROR_MESSAGES[ERR_INVALID_NUMBER] = "Invalid number";
        ERROR_MESSAGES[ERR_INVALID_TOKEN] = "Invalid token";
        ERROR_MESSAGES[ERR_UNEXPECTED_END] = "Unexpected end of expression";
        ERROR_MESSAGES[ERR_SYNTAX] = "Syntatical error";
        ERROR_MESSAGES[ERR_MISSING_CLOSE_PAREN] =
            "Missing closing parenthesis";
        ERROR_MESSAGES[ERR_RELATIONAL_EXPECTED] =
            "Relational operator expected";
        ERROR_MESSAGES[ERR_OPERAND_EXPECTED] = "Right operand expected";
        ERROR_MESSAGES[ERR_PATTERN_EXPECTED] = 
            "Pattern matching operator expected";
        ERROR_MESSAGES[ERR_BOOLEAN_EXPECTED] = 
            "Boolean operator or end of expression expected";
        ERROR_MESSAGES[ERR_WHERE_EXPECTED] = 
            "'WHERE' or 'HAVING' keyword expected";
        ERROR_MESSAGES[ERR_INCOMPATIBLE_TYPES] = 
            "Incompatible types";
        ERROR_MESSAGES[ERR_HAVING_GROUP_CONFLICT] =
           "A 'HAVING' clause can not be followed by a 'GROUP BY' clause";
        ERROR_MESSAGES[ERR_UNKNOWN_COLUMN] = "Unknown column";
        ERROR_MESSAGES[ERR_TOO_MANY_FIELDS] =
            "Maximum number of different fields referenced in the "
            + "'WHERE/HAVING' clause was reached";
        ERROR_MESSAGES[ERR_TOO_MANY_PARAMS] =
            "Maximum number of paramList in the 'WHERE/HAVING' clause was reached";

// Operator map initialization: //

        operatorCodes = new IntHashtable(20);

// Boolean operators
        operatorCodes.put("and".hashCode(), 1);
        // Codes 1 and 2 are the connectors. 3 (NOT) and 13-14 (LIKE) are assigned in applyToken()
        // and must not be reused here.
        operatorCodes.put("or".hashCode(), 2);
// Relational operators
        operatorCodes.put("=".hashCode(), 4);
        // Keys are String.hashCode() of the exact operator text produced by the lexer; "<>" and
        // "!=" share code 5.
        operatorCodes.put("<>".hashCode(), 5);
        operatorCodes.put("!=".hashCode(), 5);
        operatorCodes.put(">".hashCode(), 6);
        operatorCodes.put("<".hashCode() , 7);
        operatorCodes.put(">=".hashCode(), 8);
        operatorCodes.put("<=".hashCode(), 9);
    }
}
