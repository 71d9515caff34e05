/*
 * Wraps one EDepartment row, and saveChanges writes back to the row whose mapped DeptId column
 * equals this object's current id value.
 */
package com.solvarel.shop;

import com.solvarel.base.ESClient;
import com.solvarel.db.ESDbObject;
import com.solvarel.util.ESCategory;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Category;

public class ESDepartment extends ESDbObject {

    Category logger; // Logging

    protected ESDepartment(ESClient s, ResultSet rs) throws SQLException {
        super(s, "EDepartment", rs);
        // Set debug category
        logger = ESCategory.getCategory(s.getStore().getShopName(),
                                              "solvarel.shop");

        logger.debug("ESDepartment create a new ESDepartment");
    }

    public void saveChanges() throws SQLException {

        // Mapped physical column name of the id, also used as the key for reading the value.
        String id = map_.getField("EDepartment", "DeptId");

        saveChanges(id +"='"+quote(get(id))+"'");
    }

    // Escape single quotes for use inside an SQL string literal
    private static String quote(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
