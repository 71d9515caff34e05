/*
 * Represents one product row and saves its changes back to that row by product id.
 */
package com.solvarel.shop;

import com.solvarel.base.ESClient;
import com.solvarel.db.ESDbObject;
import com.solvarel.util.ESCategory;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Category;

public class ESProduct extends ESDbObject {

    Category logger;

    protected ESProduct(ESClient session, ResultSet rs) throws
            SQLException {
        super(session, "EProduct", rs);
        logger = ESCategory.getCategory(session.getStore().getShopName(),
                                        "solvarel.shop");
        logger.debug("ESProduct create a new Product");
    }

    public void saveChanges() throws SQLException {
        // get Product Id field
        String prodIdField = map_.getField("EProduct", "ProdId");
        // Updates only the row whose mapped ProdId field matches this product's current value,
        // e.g. ProdId='P1'.
        saveChanges(prodIdField + "='" + get(prodIdField) + "'");
    }
}
