package com.solvarel.base;

import com.solvarel.gencode.ESDynHtml;

/**
 * An action run on a request (Action= argument), by a template ($Action) or after an order.
 */
public interface ESAction {

	/**
	 * Runs the action.
	 * @param session client of the request, or null
	 * @param req request, which the action may change
	 * @param tmpl template that runs the action, or null
	 * @param param parameter given to the action, or null
	 * @return true if the action succeeded
	 */
	public boolean processRequest(ESClient session, ESServletRequest req, ESDynHtml tmpl, Object param) throws Exception;

	/**
	 * @return true if the action may not be run from a request's Action argument
	 */
	public boolean serverSide();
}
