package example;

import com.solvarel.base.ESAction;
import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.gencode.ESDynHtml;
import com.solvarel.shop.ESCart;
import com.solvarel.shop.ESCartItem;

import java.util.Hashtable;

/**
 * Adds the product named by the request parameter ProdId to the client's cart
 * (Action=example.AddToCartAction); a product already in the cart gets one more.
 */
public class AddToCartAction implements ESAction {

	public boolean processRequest(ESClient session, ESServletRequest req, ESDynHtml tmpl, Object param) throws Exception {
		String prodid = req.getParameter("ProdId");
		// With no session or no ProdId the cart is left as it is and false is returned.
		if(session == null || prodid == null) return false;
		ESCart cart = (ESCart)session.getCart();
		Hashtable options = new Hashtable();
		// The key comes from the product and its empty options, so repeated adds find the same
		// item.
		String key = cart.getKey(prodid, options);
		ESCartItem item = (ESCartItem)cart.getContent().get(key);
		if(item == null) cart.addItem(prodid, options, null);
		else cart.setQty(key, item.getQty() + 1);
		return true;
	}

	/** false: the action may be run from a request's Action argument */
	public boolean serverSide() {
		return false;
	}
}
