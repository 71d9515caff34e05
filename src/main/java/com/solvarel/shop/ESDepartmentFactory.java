/*
 * Looks up, lists, creates and deletes department rows, with the EDepartment table and DeptId
 * column resolved once through the store's DB mapper. Lookups and deletes quote the id as an SQL
 * string literal. newDepartment fills a new row only from the request, so the id comes from the
 * request fields. listDepartments hands its open result set to ESDepartmentList.
 */
package com.solvarel.shop;

import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.util.ESCategory;
import com.solvarel.util.ESDbMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Category;

public class ESDepartmentFactory {
    ESClient session_;
    String tabname_ = "EDepartment";
    String id_ = "DeptId";
    Category logger; // Logging

    public ESDepartmentFactory(ESClient c) {
        session_ = c;

        // Set debug category
        logger = ESCategory.getCategory(c.getStore().getShopName(),
                                              "solvarel.shop");

        ESDbMapper map = c.getDbMapper();
        // This must run before tabname_ is replaced, since getField is given the logical table
        // name.
        id_ = map.getField(tabname_, id_);
        tabname_ = map.getTable(tabname_);
    }

    // Escape single quotes for use inside an SQL string literal
    private static String quote(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public ESDepartment getDepartment(String id) throws SQLException {

        ResultSet rs = session_.queryDB("SELECT * from " + tabname_
                                     + " WHERE " + id_ + "=" + "'" + quote(id) + "'");
        // A missing row yields null; otherwise only the first matching row is used.
        if (!rs.next()) {
            // No such department
            rs.close();
            return null;
        }

        ESDepartment d = new ESDepartment(session_, rs);
        rs.close();
        return d;
    }

    public ESDepartmentList listDepartments(String where)
                                   throws SQLException {

        StringBuffer sql = new StringBuffer("SELECT * FROM " + tabname_);

        if (where != null) {
            // The where clause is raw SQL and is not quoted.
            sql.append(" WHERE "+where);
        }
        ResultSet rs = session_.queryDB(sql.toString());
        // The caller owns the open result set through the returned list.
        return new ESDepartmentList(session_, rs);
    }

    // Create a new department in the database
    public ESDepartment newDepartment(ESServletRequest req)
                                   throws SQLException {

        logger.debug("ESDepartmentFactory:newDepartment Create a new "
                      +"department and insert it in the database");

        try {
            // The object is built without a result set and filled entirely from the request, so no
            // id is generated here.
            ESDepartment dept = new ESDepartment(session_, null);

            dept.setFromRequest(req);
            session_.updateDB(dept.insertQuery());

            return dept;
        }
        catch (SQLException e) {
            logger.error("ESDepartmentFactory:newDepartment updateDB exception : "+e);
            throw e;
        }
        catch (Exception e) {
            logger.error("ESDepartmentFactory:newDepartment catch all exception : "+e);
            // A non-SQL failure is wrapped into an SQLException that keeps only the message.
            throw new SQLException(e.getMessage());
        }
    }

   public void deleteDepartment(String id) throws SQLException, Exception {

        // A delete that matches no row raises no error here.
        session_.updateDB("DELETE FROM " + tabname_
                           + " WHERE " + id_ + "='" + quote(id) + "'");
   }
}
