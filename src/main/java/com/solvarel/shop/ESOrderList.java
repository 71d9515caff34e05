/*
 * Walks an order query result and hands out the current row as an ESOrder. Positioning,
 * availability and closing are passed on to the underlying data set.
 */
package com.solvarel.shop;

import com.solvarel.base.ESClient;
import com.solvarel.db.ESDBDataSet;
import com.solvarel.util.ESCategory;
import com.solvarel.util.ESDataTuple;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Category;

public class ESOrderList {

  ESClient session_;
  ESDBDataSet set_;
  Category logger;

  public void open() throws SQLException {
    set_.open();
  }

  public boolean next() throws SQLException {
    return set_.next();
  }

  public ESDataTuple getTuple() throws SQLException {
    return getCurrentOrder();
  }

  public boolean dataAvailable() throws SQLException {
    return set_.dataAvailable();
  }

  public void close() throws SQLException {
    set_.close();
  }

  public boolean isTransient() {
    return set_.isTransient();
  }

  public ESOrder getCurrentOrder() throws SQLException {
    try {
        // A new ESOrder is built from the current row on each call; non-SQL failures, such as an
        // unloadable price calculator class, come back as SQLException with the original message.
        return new ESOrder(session_, set_.getResultSet());
    }catch (SQLException e){
        logger.error("ESOrderList:getCurrentOrder new ESOrder exception : " + e);
        throw e;
    }catch (Exception e) {
        logger.error("ESOrderList:getCurrentOrder catch all exception : " + e);
        throw new SQLException(e.getMessage());
    }
  }


  protected ESOrderList(ESClient session, ResultSet rs) throws SQLException {
    logger = ESCategory.getCategory(session.getStore().getShopName(), "solvarel.shop");
    session_ = session;
    // The session's cacheRS flag is passed through to the data set.
    set_ = new ESDBDataSet(rs, session.cacheRS());
  }
}
