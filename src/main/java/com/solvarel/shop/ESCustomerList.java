package com.solvarel.shop;

import com.solvarel.base.ESClient;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Iterates an open result set, one customer per next(); the caller owns closing it.
 */
public class ESCustomerList {

    ESClient session_;
    ResultSet rs_;

    protected ESCustomerList(ESClient s, ResultSet r) {
        session_ = s;
        rs_ = r;
    }

    // Get a new customer from the list
    // Returns null if no more customers
    public ESCustomer next() throws SQLException {

        // Returning null at the end doesn't close the result set.
        if (!rs_.next()) {
            return null;
        }
        return new ESCustomer(session_, rs_);
    }

    // Close the resultset
    public void close() throws SQLException {
        rs_.close();
    }
}
