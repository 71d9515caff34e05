/*
 * Creates, finds, lists and deletes affiliate rows for one client session by building SQL text and
 * running it through that session's queryDB and updateDB. Values placed inside quoted literals go
 * through sqlEscape first. newAffiliate fills an ESAffiliate from request parameters, settles a
 * unique AffId through makeId and inserts the row. Single lookups return an ESAffiliate or null,
 * and multi-row queries return an ESAffiliateList that the caller must close.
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

/*****************************************************************************
***** Class   : ESAffiliateFactory - create, look up and delete affiliates
*****************************************************************************/

public class ESAffiliateFactory
{
// Private data
ESClient                session_ ;        // Associated client session
Category                logger ;          // Logger



// Initialisation

public ESAffiliateFactory (ESClient c)
  {
  session_ = c ;
  logger   = ESCategory.getCategory (c.getStore().getShopName(),"solvarel.shop") ;
  }


// Double single quotes for use inside an SQL string literal

private static String sqlEscape (String s)
  {
  if (s == null) return null ;
  return s.replace ("'","''") ;
  }


// Append a suffix to the name until no affiliate uses it

protected synchronized static String makeId (ESClient session, String name) throws SQLException
  {
  boolean                iterate ;
  ResultSet        rs ;
  int                n ;
  ESDbMapper        map ;
  String                idname ;

  // Each pass checks whether an affiliate already has this id and, if so, appends 1 and checks
  // again: with "shop" and "shop1" taken, the result is "shop11". Table and column names come from
  // the session's ESDbMapper. Being static synchronized, concurrent calls in this JVM run one at a
  // time.
  for (iterate = true, n = 1 ; iterate ; ) 
    {
    map = session.getDbMapper();
    idname = map.getField ("EAffiliate","AffId") ;
    rs = session.queryDB (
            "SELECT "+idname+" FROM "+map.getTable ("EAffiliate") +
            " WHERE "+idname+"='"+sqlEscape (name)+"'") ;
    iterate = rs.next() ;
    rs.close() ;
    if (iterate)
      {
      name += n ;
      }
    }
    
  return name ;
  }


public ESAffiliate getAffiliate (String id) throws SQLException
  {
  ESAffiliate        aff ;
  ResultSet        rs ;

  rs = session_.queryDB ("SELECT * from EAffiliate WHERE AffId='"+sqlEscape (id)+"'") ;
  // No matching row gives null; otherwise only the first row is used, and the result set is closed
  // in both cases.
  if (!rs.next())
    {
    rs.close() ;
    return null ;
    }
  else
    {
    aff = new ESAffiliate (session_, rs) ;
    rs.close() ;
    return aff ;
    }
  }


public ESAffiliateList listAffiliates (String where) throws SQLException
  {
  StringBuffer        sql = new StringBuffer ("SELECT * FROM EAffiliate") ;
  ResultSet        rs ;

  if (where != null)
    {
    // The caller's text is appended as given, so it must be a complete SQL condition; null lists
    // every affiliate.
    sql.append (" WHERE "+where) ;
    }

  rs = session_.queryDB (sql.toString()) ;
  // The result set stays open inside the list until the caller calls ESAffiliateList.close.
  return new ESAffiliateList (session_,rs) ;
  }


public ESAffiliate newAffiliate (ESServletRequest req) throws SQLException
  {
  try {
    ESAffiliate        obj ;
    String        id ;

    obj = new ESAffiliate (session_,null) ;
    obj.setFromRequest (req) ;
    id = req.getParameter ("AffId") ;
    // The id comes from AffId, else from Name, and is made unique; with neither, ESStore.makeId
    // supplies one. Miles start at zero before the insert.
    if (id == null)
        {
        id = req.getParameter ("Name") ;
        }
    if (id != null)
        {
        id = makeId (session_,id) ;
        }
    else
        {
        id = ESStore.makeId (null,true) ;
        }
    obj.set ("AffId",id) ;
    obj.set ("Miles","0") ;
    session_.updateDB (obj.insertQuery()) ;
    return obj ;
    }  /* end of try block */

  catch (SQLException e)
      {
      logger.error ("ESAffiliateFactory:newAffiliate updateDB exception : "+e) ;
      throw e ;
      }
  catch (Exception e)
      {
      logger.error ("ESAffiliateFactory:newAffiliate catch all exception : "+e) ;
      // Other failures are logged and rethrown as SQLException with the same message, fitting the
      // declared throws clause.
      throw new SQLException (e.getMessage()) ;
      }
  }


public void deleteAffiliate (String id) throws SQLException, Exception
  {
  session_.updateDB ("DELETE FROM EAffiliate WHERE AffId='"+sqlEscape (id)+"'") ;
  }


} /* End of ESAffiliateFactory */
