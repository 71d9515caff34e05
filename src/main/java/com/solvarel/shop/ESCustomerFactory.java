/*
 * Creates, looks up, lists and deletes customer rows, resolving the logical ECustomer table and
 * CustId column to the store's mapped names once at construction. New customers get an id that no
 * existing row holds, built by makeId from the request's CustId or LastName and otherwise taken
 * from ESStore.makeId. Every query embeds ids as SQL string literals after quote doubles their
 * single quotes. ESCustomerList receives the open result set from listCustomers and is responsible
 * for closing it.
 */
package com.solvarel.shop;

import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.base.ESStore;
import com.solvarel.util.ESCategory;
import com.solvarel.util.ESDbMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Category;

public class ESCustomerFactory {

    /**
     * Session used for every query and update; it also supplies the DB mapper and the shop name
     * for logging.
     */
    ESClient session_;
    /**
     * Both fields start as logical names and are replaced with the mapped names in the
     * constructor.
     */
    String tabname_ = "ECustomer";
    String id_ = "CustId";
    Category logger; // Logging

    public ESCustomerFactory(ESClient c) {

        // Set debug category
        logger = ESCategory.getCategory(c.getStore().getShopName(),
                                              "solvarel.shop");

        logger.debug("ESCustomerFactory create a new CustomerFactory");

        session_ = c;
        ESDbMapper map = c.getDbMapper();
        // The column must be mapped before tabname_ is overwritten, because getField expects the
        // logical table name.
        id_ = map.getField(tabname_, id_);
        tabname_ = map.getTable(tabname_);
    }

    // Escape single quotes for use inside an SQL string literal
    private static String quote(String value) {
        // A null value comes back as null, which string concatenation turns into the text 'null'
        // inside the query.
        return value == null ? null : value.replace("'", "''");
    }

    // Generate an unique user id starting from 'name'
    protected static synchronized String makeId(ESClient session, String name)
                                 throws SQLException {

        // Synchronized so that concurrent calls don't check the same id
        boolean iterate = true;
        int n = 1;
        while (iterate) {
            ESDbMapper map = session.getDbMapper();
            String idname = map.getField("ECustomer", "CustId");
            ResultSet rs = session.queryDB("SELECT " + idname + " FROM "
                          + map.getTable("ECustomer") + " WHERE "
                          + idname+"='"+quote(name)+"'");

            // Loop until no row has the candidate id.
            iterate = rs.next();
            rs.close();
            if (iterate) {
                int pos = name.length();

                // Strip trailing digits before appending the counter
                for (int i = pos - 1; (i > 0) &&
                     Character.isDigit(name.charAt(i)); i--) {
                    pos--;
                }
                name = name.substring(0, pos) + n;
                n++;
            }
        }
        return name;
    }

    // Create a new customer and insert it in the database
    public ESCustomer newCustomer(ESServletRequest req) throws SQLException {

        logger.debug("ESCustomerFactory:newCustomer Create a new "
                      +"customer and insert it in the database");

        try {
            String custId = req.getParameter("CustId");

            // A missing CustId falls back to LastName; only these two sources go through the
            // uniqueness check in makeId.
            if (custId == null) {
                custId = req.getParameter("LastName");
            }
            if (custId != null) {
                custId = makeId(session_, custId);
            }
            else {
                custId = ESStore.makeId(null, true);
            }

            // A null result set gives an empty object, which is then filled from the request.
            ESCustomer cust = new ESCustomer(session_, null);

            cust.setFromRequest(req);
            // The generated id is set after setFromRequest, so it replaces any CustId value the
            // request carried.
            cust.set(id_, custId);
            session_.updateDB(cust.insertQuery());

            return cust;
        }
        catch (SQLException e) {
            logger.error("ESCustomerFactory:newCustomer updateDB exception : "+e);
            throw e;
        }
        catch (Exception e) {
            logger.error("ESCustomerFactory:newCustomer catch all exception : "+e);
            // Any other failure is rethrown as an SQLException carrying only the message.
            throw new SQLException(e.getMessage());
        }
    }

    // Returns a customer associated to the given Id
    // Returns null if the Id is not present in the DB
    public ESCustomer getCustomer(String id) throws SQLException {

        logger.debug("ESCustomerFactory:getCustomer Find a customer in the database");

        ResultSet rs = session_.queryDB("SELECT * from " +
                                         tabname_ + " WHERE " +
                                         id_ + "=" + "'" + quote(id) + "'");
        // Only the first matching row is used.
        if (!rs.next()) {
            // No such customer
            rs.close();
            return null;
        }

        ESCustomer c = new ESCustomer(session_, rs);

        rs.close();
        return c;
    }

    // Get all customers in the database
    public ESCustomerList listCustomers(String where) throws SQLException {

        logger.debug("ESCustomerFactory:listCustomers Get all customers in the database");

        StringBuffer sql = new StringBuffer("SELECT * FROM " + tabname_);

        if (where != null) {
            // The where text is appended as raw SQL, without quoting.
            sql.append(" WHERE " + where);
        }
        ResultSet rs = session_.queryDB(sql.toString());

        // The result set stays open here; the caller must call close() on the returned list.
        return new ESCustomerList(session_, rs);
    }

    // Delete one customer, given its Id
    public void deleteCustomer(String id) throws SQLException, Exception {

        logger.debug("ESCustomerFactory:deleteCustomer Delete one customer, given its Id");

        session_.updateDB("DELETE FROM " + tabname_
                           + " WHERE " + id_ + "='" + quote(id) + "'");
    }

}
