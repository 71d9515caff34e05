package example;

import com.solvarel.base.ESClient;
import com.solvarel.base.ESServlet;
import com.solvarel.base.ESServletRequest;
import com.solvarel.gencode.ESDynHtml;
import com.solvarel.shop.ESCart;
import com.solvarel.util.ESShopConfiguration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * The example shop's servlet: expands the template named by the request parameter page
 * (catalogue when there is none) from the shop's shop.RootDir, with the client's cart as the
 * data set and data object Cart.
 */
public class ShopServlet extends ESServlet {

	public void getRequest(ESClient session, ESServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		expandPage(session, req, res);
	}

	public void postRequest(ESClient session, ESServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		expandPage(session, req, res);
	}

	/**
	 * Expands the page's template; a page that is refused or does not exist throws, so that
	 * ESServlet shows the offline template.
	 */
	void expandPage(ESClient session, ESServletRequest req, HttpServletResponse res) throws IOException {
		String page = req.getParameter("page");
		// An empty page is treated like a missing one.
		if(page == null || page.length() == 0) page = "catalogue";
		File tmpl = new File(session.getShopConfiguration().getRootDir(), page + ".tmpl");
		// The page name is checked before use; a folder or a missing file is refused like a
		// forbidden page.
		if(!ESShopConfiguration.isSecurePath(page) || !tmpl.isFile())
			throw new FileNotFoundException("ShopServlet: no page " + page);

		ESDynHtml expander = new ESDynHtml(session, tmpl);
		expander.setServletRequest(req);
		ESCart cart = (ESCart)session.getCart();
		// The cart serves both as a loop data set and as a data object, under the same name Cart.
		expander.addDataSet("Cart", cart);
		expander.addDataObject("Cart", cart);
		// Set before expand writes the body, while headers can still be changed.
		setNoStore(res);
		expander.expand(res.getWriter());
	}
}
