/*
 * Holds one row of the EAffiliate table through its ESDbObject base, lets a purchase price add
 * whole miles to that row and writes it back keyed by its AffId. ESAffiliateFactory and
 * ESAffiliateList build instances from result rows; changes made with set stay in memory until
 * saveChanges stores them.
 */
package com.solvarel.shop;

import com.solvarel.base.ESClient;
import com.solvarel.db.ESDbObject;
import com.solvarel.util.ESCategory;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Category;

/*****************************************************************************
***** Class   : ESAffiliate - implement affiliate
***** Purpose : Define and access data of affiliate table
*****************************************************************************/

public class ESAffiliate extends ESDbObject
{
// Private data
Category                   logger ;          // Logger

// Initialisation

protected ESAffiliate (ESClient s, ResultSet rs) throws SQLException
    {
    super (s,"EAffiliate",rs) ;
    logger = ESCategory.getCategory (s.getStore().getShopName(),"solvarel.shop") ;
    }


public void addMiles (double price)
  throws SQLException
  {
  // The multiplier comes from shop.affiliates.factor; a missing value leaves it at 1.0, and an
  // unparsable one is logged and also falls back to 1.0.
  String        sfactor = session_.getShopConfiguration().get ("shop.affiliates.factor") ;
  double        factor = 1.0 ;
  double        miles ;

  if (sfactor != null)
    {
    try
      {
      factor = (Double.valueOf (sfactor)).doubleValue() ;
      }
    catch (Exception e)
      {
      logger.error ("ESAffiliate:addMiles Double exception "+e) ;
      factor = 1.0 ;
      }
    }

  miles  = getDouble ("Miles") ;
  // Only whole miles are added: with factor 0.1 and price 49.99, floor(4.999) adds 4 to the stored
  // total.
  miles += Math.floor (factor * price) ;
  set ("Miles",miles) ;
  }

  
public void saveChanges()
  throws SQLException
  {
  // The row to update is picked by its AffId, passed as the condition text to the inherited
  // saveChanges.
  String        id = get ("AffId") ;

  // Double single quotes for use inside an SQL string literal
  if (id != null) id = id.replace ("'","''") ;
  saveChanges ("AffId='"+id+"'") ;
  }


} /* End of ESAffiliate */
