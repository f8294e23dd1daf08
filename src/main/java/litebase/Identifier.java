package litebase;

import waba.sys.Settings;

/**
 * A SQL identifier is any word in a statement. Its type can be an alias, a
 * column name, a column type, a literal, a table name, etc.
 */
final class Identifier
{

   /* Identifier flags: */

   /**
    * Set to true when the identifier is marked dirty.
    */
   protected boolean modified;

   /**
    * True if this identifier is bound to a parameter.
    */
   protected boolean bound;

   /**
    * The identifier's name.
    */
   protected String name;

   /**
    * The hash code of this identifier name.
    */
   protected int nameHash;

   /**
    * The slot number for this identifier.
    */
   protected int slot;

   /**
    * The index of this identifier. Starts at -1.
    */
   protected int index = -1;

   /**
    * The row value buffer for this identifier. 40 bytes long on the device.
    */
   protected Object data;

   /**
    * The extra space for this identifier. 40 bytes long on the device.
    */
   protected Object extraData;

   /**
    * The position of the "value" within the row's byte array.
    */
   protected int offset;

   /**
    * The maximum width (number of characters) for this identifier when written,
    * as well as a scale width.
    */
   protected int maxLength, scale;

   /**
    * The alias for this identifier.
    */
   protected String alias;

   /**
    * The SQL type of this identifier.
    */
   protected int sqlType;

   /**
    * True if this identifier can contain NULLs.
    */
   protected boolean nullable;

   /**
    * The previous and next linked identifiers.
    */
   protected Identifier prev, next, parent;

   /**
    * The WhereParser that owns this identifier.
    */
   protected WhereParser table;

   static final int TYPE_NONE = 0;
   static final int TYPE_SHORT = 1;
   static final int TYPE_INT = 2;
   static final int TYPE_LONG = 3;
   static final int TYPE_FLOAT = 4;
   static final int TYPE_DOUBLE = 5;
   static final int TYPE_STRING = 6;
   static final char WILDCARD = '%';

   /**
    * Constructor.
    * 
    * @param wp
    *           parent table parser
    */
   protected Identifier(WhereParser wp) {
      // Off the device both buffers stay null; only the device run gets the 40-byte arrays.
      if (Settings.onDevice) {
         data = new byte[40];
         extraData = new byte[40];
      }
      table = wp;
   }

   /**
    * Flags the identifier as dirty.
    */
   protected final void markDirty() {
      modified = true;
   }

   /**
    * Initializes an identifier so we can assign numeric or date constants to
    * it.
    * 
    * @param function
    *           scalar function code
    * @param n
    *           name to assign
    * @return true if successful
    */
   protected final boolean initTyped(int function, String n) {
      int count = 0;

      // Width used until setWidth is called.
      maxLength = 12; // default
      name = n;
      nameHash = NameHash.hash(name);
      // Find a free slot, appending a counter to the name on collisions.
      for (slot = nameHash; table.columnSlots.get(slot) >= 0; slot = NameHash
            .hash(name + (++count)))
         ;
      // The limit is checked before columnSlots or columns change, so a full table throws without
      // registering anything.
      if (table.columnCount == SqlLexer.MAX_IDENTIFIER_LENGTH)
         throw new SQLParseException(WhereParser.ERROR_MESSAGES[WhereParser.ERR_TOO_MANY_FIELDS]);
      // count is reused as the new column's index, and slot maps to it. nameHash still holds the
      // hash of the plain name even when a suffixed name gave the slot.
      count = table.columnCount;
      table.columnSlots.put(slot, count);
      Column newColumn, myColumn = newColumn = new Column();
      myColumn.name = myColumn.alias = name;
      myColumn.hash = myColumn.aliasHash = nameHash;
      // function indexes SCALAR_DATA_TYPES, so it must be a valid index into that table.
      myColumn.dataType = SqlLexer.SCALAR_DATA_TYPES[function];
      myColumn.isCast = true;

      // Now add the inner column:

      myColumn = myColumn.inner = new Column();
      myColumn.name = myColumn.alias = n.toLowerCase();
      myColumn.hash = myColumn.aliasHash = NameHash.hash(myColumn.name);
      newColumn.function = function;
      newColumn.isFunction = true;
      // Stored at the old count before the increment, so columns[columnCount - 1] is always the
      // newest column.
      table.columns[count] = newColumn;
      table.columnCount++;
      // Never returns false; a full table is reported by the exception.
      return true;
   }

   /**
    * Links the previous identifier to this "parent" identifier.
    * 
    * @param id
    *           previous identifier to be contained in this one
    * @throws SQLParseException
    */
   protected final void setPrev(Identifier id) throws SQLParseException {
      // id must not be null, since its parent is set right away.
      prev = id;
      prev.parent = this;
   }

   /**
    * Initializes an identifier to receive a value that is assigned dynamically.
    * 
    * @param n
    *           name of the identifier
    * @return true if successful
    */
   protected final boolean initUntyped(String n) {
      int count = 0;

      maxLength = 12; // default
      name = n;
      nameHash = NameHash.hash(name);
      // Find a free slot, appending a counter to the name on collisions.
      for (slot = nameHash; table.columnSlots.get(slot) >= 0; slot = NameHash
            .hash(name + (++count)))
         ;
      if (table.columnCount == SqlLexer.MAX_IDENTIFIER_LENGTH)
         throw new SQLParseException(WhereParser.ERROR_MESSAGES[WhereParser.ERR_TOO_MANY_FIELDS]);
      count = table.columnCount;
      table.columnSlots.put(slot, count);
      // Unlike initTyped, no data type, function or inner column is set here.
      Column myColumn = new Column();
      myColumn.name = myColumn.alias = name;
      myColumn.hash = myColumn.aliasHash = nameHash;
      table.columns[count] = myColumn;
      table.columnCount++;
      return true;
   }

   /**
    * Associates a name with this identifier's data.
    * 
    * @param name
    *           the name to associate
    * @return true if successful
    */
   protected final boolean bindName(String name) {
      return NameHash.bind(this, name);
   }

   /**
    * Stores the given text name in this identifier.
    * 
    * @param name
    *           text name to assign
    */
   protected final void storeText(String name) {
      NameHash.store(this, name);
   }

   /**
    * Sets the maximum width of this identifier.
    * 
    * @param width
    *           maximum display width (in characters)
    */
   protected final void setWidth(int width) {
      maxLength = width;
   }

   /**
    * Stores a double value in this identifier.
    * 
    * @param value
    *           value to store
    */
   public final void setDouble(double value) {
      NameHash.setDouble(this, value);
   }

   /**
    * Stores a float value in this identifier.
    * 
    * @param value
    *           value to store
    */
   public final void setFloat(float value) {
      NameHash.setFloat(this, value);
   }

   /**
    * Stores an int value in this identifier.
    * 
    * @param value
    *           value to store
    */
   public final void setInt(int value) {
      NameHash.setInt(this, value);
   }

   /**
    * Stores a long value in this identifier.
    * 
    * @param value
    *           value to store
    */
   public final void setLong(long value) {
      NameHash.setLong(this, value);
   }

   /**
    * Stores a string value in this identifier.
    */
   public final void setString(String value) {
      NameHash.assign(this, value);
   }

   /**
    * Stores a short value in this identifier.
    * 
    * @param value
    *           value to store
    */
   public final void setShort(short value) {
      NameHash.setShort(this, value);
   }

   /**
    * Adds a new "child" identifier to this "parent" identifier.
    * 
    * @param id
    *           next identifier to be contained in this one
    * @throws SQLParseException
    */
   protected final void setNext(Identifier id) throws SQLParseException {
      // id must not be null, since its parent is set right away.
      next = id;
      next.parent = this;
   }
}
