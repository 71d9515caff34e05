/*
 * Walks an affiliate result set one row at a time, returning an ESAffiliate per row until next
 * gives null; close releases the result set.
 */
package com.solvarel.shop;

import com.solvarel.base.ESClient;

import java.sql.ResultSet;
import java.sql.SQLException;

/*****************************************************************************
***** Class   : ESAffiliateList - iterate over a list of affiliates
*****************************************************************************/

public class ESAffiliateList
{
// Private data
ESClient        session_ ;
ResultSet        rs_ ;

// Initialisation

protected ESAffiliateList (ESClient s, ResultSet r)
  {
  session_ = s ;
  rs_ = r ;
  }


public ESAffiliate next() throws SQLException
  {
  if (!rs_.next())
    {
    return null ;
    }
  else
    {
    // The affiliate is built from the row the cursor now points at.
    return new ESAffiliate (session_,rs_) ;
    }
  }


public void close() throws SQLException
  {
  rs_.close() ;
  }


} /* End of ESAffiliateList */
