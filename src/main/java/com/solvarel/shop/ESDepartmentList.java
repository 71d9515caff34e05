/*
 * Walks a department query result one row at a time and wraps each row as an ESDepartment. next
 * returns null once the rows run out, and close releases the result set.
 */
package com.solvarel.shop;

import com.solvarel.base.ESClient;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ESDepartmentList {

  ESClient session_;
  ResultSet rs_;

  protected ESDepartmentList(ESClient session, ResultSet rs) {
    session_ = session;
    rs_ = rs;
  }

  public ESDepartment next() throws SQLException {

    if (!rs_.next()) {
      return null;
    }

    return new ESDepartment(session_, rs_);
  }

  public void close() throws SQLException {
    rs_.close();
  }
}
