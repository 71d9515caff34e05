package com.solvarel.shop;

import com.solvarel.base.ESClient;
import com.solvarel.db.ESDbObject;
import com.solvarel.util.ESDbMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

/** Read access to a product (its EProduct row), as seen by cart and order items */
public class ESProductReader {

    ESProduct prod_;
    ESDbMapper map_;
    Hashtable config_ = null;

    /** Read the product; throws when there is no such product */
    public ESProductReader(ESClient session, String prodid) throws SQLException {
        map_ = session.getDbMapper();
        // Table and column names come from the mapper; the id is passed as a parameter.
        ResultSet rs = session.queryDB("SELECT * FROM " + getTable() + " WHERE "
                                       + getProdIdField() + "=?", new Object[] {prodid});
        if (!rs.next()) {
            // Closed before throwing, so a missing product leaves no open result set.
            rs.close();
            throw new SQLException("No product " + prodid);
        }
        prod_ = new ESProduct(session, rs);
        rs.close();
    }

    /** Keep the product configuration */
    public void configure(Hashtable conf) {
        config_ = conf;
    }

    /** The unit price: the Price column */
    public double getPrice(Hashtable params) throws SQLException {
        // params is not used; the price is the mapped Price column alone.
        return prod_.getDouble(map_.getField("EProduct", "Price"));
    }

    public String getName() throws SQLException {
        return prod_.get(map_.getField("EProduct", "Name"));
    }

    public String getProdId() throws SQLException {
        // Goes through the mapper, so it works whatever the id column is called.
        return prod_.get(getProdIdField());
    }

    /** Any column of the product, whatever its case */
    public String get(String name) throws SQLException {
        // The name is used as given, not mapped, so the caller passes the database's column name.
        return prod_.get(name);
    }

    public double getDouble(String name) throws SQLException {
        return prod_.getDouble(name);
    }

    /** The product table's name */
    public String getTable() {
        return map_.getTable("EProduct");
    }

    /** The product id column's name */
    public String getProdIdField() {
        return map_.getField("EProduct", "ProdId");
    }

    public ESDbObject getDbObject() {
        return prod_;
    }
}
