package com.solvarel.shop;

import com.solvarel.base.ESClient;
import com.solvarel.db.ESDbObject;
import com.solvarel.util.ESCategory;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Category;

/* Implements the customer class - corresponds to one line
   of the ECustomer table */
public class ESCustomer extends ESDbObject {

    Category logger; // Logging

    /**
     * rs is null for a customer not yet in the database, as newCustomer() passes.
     */
    protected ESCustomer(ESClient s, ResultSet rs) throws SQLException {
        super(s, "ECustomer", rs);
        // Set debug category
        logger = ESCategory.getCategory(s.getStore().getShopName(),
                                              "solvarel.shop");

        logger.debug("ESCustomer create a new customer");
    }

    public void saveChanges() throws SQLException {

        // The mapped column name serves both as the WHERE column and as the key for reading the id
        // value.
        String id = map_.getField("ECustomer", "CustId");
        saveChanges(id +"='"+quote(get(id))+"'");
    }

    // Escape single quotes for use inside an SQL string literal
    private static String quote(String value) {
        // Doubles each quote, e.g. O'Brien becomes O''Brien; null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

}
