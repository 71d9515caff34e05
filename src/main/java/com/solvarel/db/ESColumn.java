package com.solvarel.db;

import java.sql.Types;

/**
 * Class that contains all the attributes of a database column.
 *
 */
class ESColumn {
    String  val_;
    int     type_;
    boolean rdonly_ = false;
    boolean changed_ = false;

    //~ Constructors *********************************************************************************

    /**
     * CONSTRUCTOR.
     *
     * @param val The value for this column.
     * @param type The type of the column as reported by the database driver.
     * @param writable Specifies if this column can be modified.
     */
    public ESColumn(String val, int type, boolean writable) {
	val_ = val;

	if (val_ == null) {
	    val_ = new String("");
	}

	type_ = type;
	rdonly_ = !writable;
    }

    //~ Methods **************************************************************************************

    /**
     * Determines if a type value is numeric.
     *
     * @param type the type value.
     *
     * @return 'true' if a numeric, 'false' if not.
     */
    public static boolean isNumeric(int type) {
	if ((type == Types.BIGINT) || (type == Types.DECIMAL) || (type == Types.DOUBLE) || (type == Types.INTEGER)
	    || (type == Types.FLOAT) || (type == Types.NUMERIC) || (type == Types.REAL) || (type == Types.SMALLINT)
	    || (type == Types.TINYINT)) {
	    return true;
	}

	return false;
    }

    /**
     * Determines if this objects type is numeric.
     *
     * @return 'true' if a numeric, 'false' if not.
     */
    public boolean isNumeric() {
	return isNumeric(type_);
    }

    /**
     * Set this column as read-only or not.
     *
     * @param w
     */
    public void setWritable(boolean w) {
	rdonly_ = !w;
    }

    /**
     * Returns 'true' if this column can be modified, 'false' if it is read-only.
     *
     * @return
     */
    public boolean isWritable() {
	return !rdonly_;
    }

    /**
     * Set the columns value.
     *
     * @param val the new value.
     */
    public void set(String val) {
	// Setting the same non-null value leaves the changed flag untouched; any other value,
	// including null, marks the column changed, and the flag is never reset here.
	if ((val_ != null) && (val != null) && val.equals(val_)) {
	    return;
	}
	else {
	    val_ = val;
	    changed_ = true;
	}
    }

    /**
     * Return 'true' if the value has been changed, 'false' if not.
     *
     * @return
     */
    public boolean valueChanged() {
	return changed_;
    }

    /**
     * Return this columns value as a string.
     *
     * @return The value as a string.
     */
    public String getString() {
	return val_;
    }
}
