package litebase;

/**
 * Plain holder filled by the parsers; index and function stay -1 until set.
 */
final class Column
{

/**
 * The name of the column.
 */
    protected String name;

/**
 * Hash from the name of this column.
 */
    protected int hash;

/**
 * The index of the table to which this column belongs.
 */
    protected int index = -1;

/**
 * Tells if this is the star ('*') column.
 */
    protected boolean isStar;

/**
 * Tells if this is a function column.
 */
    protected boolean isFunction;

/**
 * The alias for this column.
 */
    protected String alias;

/**
 * Hash code from the alias.
 */
    protected int aliasHash;

/**
 * The function code of this function column.
 */
    protected int function = -1;

/**
 * The data type of this column.
 */
    protected int dataType;

/**
 * The index of the field in the query result table.
 */
    protected int fieldIndex;

/**
 * Used to indicate if this is an aggregate function column.
 */
    protected boolean isAggregate;

/**
 * Holds the inner column for functions with parameters.
 */
    protected Column inner;

/**
 * True if the order is ascending, false otherwise.
 */
    protected boolean ascending = true;

/**
 * Used to mark the column as a cast column.
 */
    protected boolean isCast;
}
