package com.solvarel.base;

import com.solvarel.gencode.ESDynHtml;
import com.solvarel.util.Administration;
import com.solvarel.util.ESCategory;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;

/** Servlet to handle HTTP protocol.
  */

public class ESServlet extends HttpServlet {

	/**
	 * Holds the outcome of the most recent action of the request that the current thread serves,
	 * so that requests that overlap each see their own.
	 */
	private ThreadLocal actionStatus_=new ThreadLocal();
	
	/**
	 * When this is false, doGet and doPost pass a null session on to the handlers and always take
	 * the synchronized path.
	 */
	private boolean autoconnect_ = true;
	
	/**
	 * Set only by the default getRequest and postRequest. It is shared by all requests.
	 */
	private ESClient session_ = null;
	
	static boolean isProfilerStarted = false;
	
	public Category logger;
	/** initialize servlet.
 	  * This calls {@link ESStoreManager#configure} with the 
 	  * servlet configuration cfg.
 	  * @param cfg servlet init configuration
 	  */

	public void init(ServletConfig cfg) throws ServletException {
		try {
			super.init(cfg);			
			ESStoreManager.configure(cfg);
		} catch (Exception e){
			// logger is not created until an error occurs or a handler runs, so it is assigned
			// afresh before each use.
			logger=ESCategory.getCategory("solvarel.servlet");
			logger.error("ESServlet:init Exception "+e);
			throw new ServletException(e.getMessage());
		}
	}

	/** sets automatic session connection.
	  * By default STORE are connected to client automatically (on the basis 
	  * of argument S_). However if there already exists a connection
	  * which knows more about the STORE context, then this can be overridden.
	  * @param ac enable/disable automatic connection
	  */

	public void setAutoconnect(boolean ac) {
		autoconnect_ = ac;
	}
	
	/**
	 * These three headers cover HTTP/1.0 and HTTP/1.1 caches. An Expires value of 0 is a date in
	 * the past, so the page counts as already expired.
	 */
	public void setNoStore(HttpServletResponse res){
  	res.setHeader("Pragma", "no-cache");
  	res.setHeader( "Cache-Control", "no-store");
    res.setDateHeader("Expires", 0);
	}
	
	/**
	 * Status 204 means No Content: the browser keeps showing its current page.
	 */
	public void setNoContent(HttpServletResponse res){
	  	res.setStatus(HttpServletResponse.SC_NO_CONTENT);
	}
	
	/** handles get HTTP requests.
	  * The default methods which handles requests from clients (GET)
	  * * delegates processing to 
	  * {@link #getRequest}.
	  * * retrieves STORE transmitted via argument S_
	  * * creates an {@link ESServletRequest}
	  * * retrieves the client session and inserts it inside ESServletRequest
	  * {@link #getRequest} should be
	  * overridden in order to provide application specific processing.
	  */

	public void doGet (HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

		ESClient session=null;
		ESStore st=null;
		ESServletRequest ereq;
		
		// copy all request parameters for the session
		Hashtable	param = new Hashtable ();     	
		String name;
        Enumeration     parameterNames = req.getParameterNames();
            
        while ( parameterNames.hasMoreElements() ) {
        	name =(String)parameterNames.nextElement();
        	param.put(name,req.getParameter(name));
        }
        try { 
			res.setContentType("text/html");
			res.setStatus(HttpServletResponse.SC_OK);
			if (autoconnect_){
				// The S_ parameter picks out the store. A failure here, including a null store,
				// ends up in printException with st still null, so no offline template is written.
				st=ESStoreManager.getStore(req.getParameter("S_"),true);
				session=st.getClient(req);
			}
			ereq = new ESServletRequest(req,session);
			if (session != null) {
					session.setParam(param);
			}
			if (session != null)
				session.resetTimer();
	
			// Only sessions that declare themselves multithreaded run without the lock. Every
			// other request, including those with no session, is serialized on this servlet
			// instance.
			if (session != null && session.multithread()) {
				sget (session, ereq, res, true);
			} else {
				syncsget(session, ereq, res, true);
			}
		}catch (Exception e){
			printException("GET",e,res,st);
		}
	}
	
	/** extracts a GET request.
	  * This method is called inside {@link #doGet} in order to
	  * implement a GET request handling once the request has 
	  * been added with client, store, and visitor information.
	  * The user should always override this method in his own code !
	  * @param session client object if known, otherwise null
	  * @param req HTTP request possibly changed
	  * @param res HTTP response where to write the result for the user
	  */
	
	public void getRequest (ESClient session, ESServletRequest req, HttpServletResponse res) throws ServletException, IOException {
			session_ = session;
			logger=ESCategory.getCategory("solvarel.servlet");
			logger.warn("ESServlet:getRequest WARNING: ESServlet.getRequest() not overridden");
	}

	/** extracts a POST request.
	  * This method is called inside {@link #doPost} in order to
	  * implement a POST request handling once the request has
	  * been added with client, store, and visitor information.
	  * The user should always override this method in his own code !
	  * @param session client object if known, otherwise null
	  * @param req HTTP request possibly changed
	  * @param res HTTP response where to write the result for the user
	  */


	public void postRequest (ESClient session, ESServletRequest req, HttpServletResponse res) throws ServletException, IOException {
			session_ = session;
			logger=ESCategory.getCategory("solvarel.servlet");
			logger.warn("WARNING: ESServlet.postRequest() not overridden");
	}
	
	/** dispatches GET or POST request.
	  * This is the method actually called inside {@link #doGet} or {@link #doPost}
	  * in order to execute the ESServlet\'s processing. It implements the common
	  * code for GET and POST.
	  * This implements the following steps.
	  * 1./ Recognizes the Action argument, and executes this
	  *  action {@link ESAction#processRequest}.
	  * 2./ Updates the client's cookies
	  * with values transmitted from {@link ESServletRequest}
	  * 3./ Calls {@link #getRequest} if get is true 
	  * or {@link #postRequest} if get is false
	  * @param session active client or null
	  * @param ereq received (and possibly modified by the action) request
	  * @param res HTTP response
	  * @param get true when get request, false if post instead
	  */

	public void sget(ESClient session, ESServletRequest ereq, HttpServletResponse res,boolean get) throws Exception {
		ESAction act;
		String action;
		actionStatus_.set(Boolean.TRUE);
	
		// Action holds a class name supplied by the client. It is checked before any of its code
		// runs.
		action=ereq.getParameter("Action");
		if (action!=null) {
			// load without initializing, and only instantiate action classes
			Class actionClass = Class.forName(action, false, ESServlet.class.getClassLoader());
			if (!ESAction.class.isAssignableFrom(actionClass)) throw new ServletException("ACCESS DENIED: "+action+" is not an action");
			act = (ESAction)actionClass.newInstance();
			// A server-side action is still instantiated, because serverSide() can only be asked
			// of an instance. It is rejected before processRequest runs.
			if (act.serverSide()) throw new ServletException("ACCESS DENIED: "+action+" is a server-side only action");
			logger=ESCategory.getCategory("solvarel.servlet");
			logger.debug("ESServlet:sget "+act.toString());
			actionStatus_.set(Boolean.valueOf(act.processRequest(session,ereq,null,null)));
		}
		// Cookies are updated after the action runs, so any changes the action made to the request
		// are carried over.
		if (session !=null)
			session.getCookie().setCookie(ereq);
	
		if (get) getRequest(session,ereq,res); else postRequest(session,ereq,res);
	}

	/** dispatches GET or POST request.
	  * This is the synchronized of {@link #sget} actually called 
	  * inside {@link #doGet} or {@link #doPost} in order to
	  * ensure mutual exclusion.
	  * @param session active client or null
	  * @param ereq received (and possibly modified by the action) request
	  * @param res HTTP response
	  * @param get true when get request, false if post instead
	  */


	public synchronized void syncsget(ESClient session, ESServletRequest ereq, HttpServletResponse res,boolean get) throws Exception {
			sget(session,ereq,res,get);
	}
	
	
	/** handles post HTTP requests.
	  * The default methods which handles requests from clients (POST),
	  * like {@link #doGet}.
	  */

	public void doPost (HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		ESClient session=null;
		ESServletRequest ereq;
		ESStore st=null;
		
		// copy all request parameters for the session
		Hashtable	param = new Hashtable ();     	
		String name;
        Enumeration     parameterNames = req.getParameterNames();
            
        while ( parameterNames.hasMoreElements() ) {
        	name =(String)parameterNames.nextElement();
        	param.put(name,req.getParameter(name));
        }
        try { 
        	res.setContentType("text/html");
			res.setStatus(HttpServletResponse.SC_OK);
			if (autoconnect_){
				st=ESStoreManager.getStore(req.getParameter("S_"),true);
				session=st.getClient(req);
			}
			
			ereq = new ESServletRequest(req,session);
			if (session != null) {
					session.setParam(param);
			}
			if (session != null)
				session.resetTimer();
			if (session != null && session.multithread()) {
				sget(session,ereq,res,false);
			} else {
				syncsget(session,ereq,res,false);
			}
		
        } catch (Exception e) {
			printException("POST",e,res,st);
        }
		
	}
	
	/** were action a success.
	  * The status is 
	  * updated by the action taken during processing of the 
	  * request (Action argument). Status is true if
	  * everything went fine.
	  * This is called during the doGet processing
	  * in order to know the action status.
	  * It can also be called inside the processRequest
	  * method of an action.
	  * @return true if the action failed
	  */

	public boolean actionFailed() {
		// Returns true when the last action's processRequest on this thread returned false. Right
		// after a request with no Action it returns false, because sget resets the status to true first.
		return Boolean.FALSE.equals(actionStatus_.get());
	}
	
		/** prints exception.
	  * This is called when an exception occurs
	  * inside the doGet and doPost methods, 
	  * in order to explain to the user in fatal case,
	  * and generate some message. A default instance is
	  * provided here.
	  * @param type "GET" or "POST" upon invocation 
	  * @param e exception caught (and generated)
	  * @param res HTTP response where to write the result
	  * @param st store of the request, or null
	  */

	public void printException (String type, Exception e, HttpServletResponse res, ESStore st) throws IOException {
		// The full trace always goes to the error stream. The browser gets output only when a
		// store is known and it has an offline template configured; otherwise the response body
		// stays empty with status 200.
		System.err.println("["+new Date(System.currentTimeMillis())+"] ERROR IN ESSservlet ("+type+"), sending msg to the user's Web Browser");
		e.printStackTrace(System.err);
		if ( st != null && st.getShopConfiguration().getOfftmpl() != null){
				PrintWriter out=res.getWriter();
				out.println("<HTML><BODY>");
				ESDynHtml expander = new ESDynHtml(null,new File(st.getShopConfiguration().getOfftmpl()));
				expander.expand(out);
				out.println("</BODY></HTML>");
		}
	}
	
	/**
	 * Returns null while the store manager's administration status is off.
	 */
	public Administration getAdmin(){
		if (ESStoreManager.getAdminStatus())
			return ESStoreManager.getAdmin();
		return null;
	}
}
