package com.solvarel.gencode;

import com.solvarel.base.ESAction;
import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.db.ESDBDataSet;
import com.solvarel.util.ESCategory;
import com.solvarel.util.ESDataSet;
import com.solvarel.util.ESDataTuple;
import com.solvarel.util.ESEnumDataSet;
import com.solvarel.util.ESFileDataSet;
import com.solvarel.util.ESShopConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Category;

/** 
 * Produce a dynamic HTML page from a template.
 * The template can include two kinds of variables : scalar variables like
 * <code>$firstname$</code> or tuple variables, corresponding to 
 * datasets (e.g. SQL results) looped on within the template.<br>
 * A template can be as simple as :
 * <pre>Hello $firstname$ $lastname$ ! Nice to meet you.</pre>
 * <br>Tuple variable values are accessed in loops :
 * <pre>Your last five orders :<br>
 * $LoopOnResults listorders tuple 1 5<br>
 *   Order number $tuple:order_ref$<br>
 * $EndLoop</pre> 
 */

public class	ESDynHtml extends Object {

	File	input_ = null;

	/**
	 * Counts template lines for error messages. Loops reset it each pass, so it gives the position
	 * within the current pass.
	 */
	int	lnb_ = 0; // input line number

	ESClient	session_ = null; // for queries

	ESServletRequest	req_ = null; // request

	boolean	hasResults_ = false; // internal check var

	boolean errorSet_ = false; // error flag for If ... statements

	boolean displayUnresolved_ = false; // display unresolved var names

	int looplevel_ = 0; // loop nesting level

	int iflevel_ = 0; // if nesting level

	Hashtable	 requests_ = new Hashtable(); // defined SQL requests

	/**
	 * May be the caller's own Hashtable (see setParameters), so writes here show up in that table.
	 */
	Hashtable	 params_ = null; // Scalar parameters

	/**
	 * Keyed by dataset id: the file offset just after a loop header.
	 */
	Hashtable	 loopstart_ = new Hashtable(); // loop start file ptr table
  
	Hashtable	 datasets_ = new Hashtable(); // current datasets
  
	Hashtable	 dataobjects_ = new Hashtable(); // current dataobjects

	Locale locale_ = Locale.getDefault(); // use default locale

	ESDateAccess dateaccess_ ; // current date/time

	Category	logger_ = null;

	void logError(String message) {
	    logger_.error("[" + new java.util.Date(System.currentTimeMillis()) + "] " +
		    "SQL ERROR IN TEMPLATE " + (input_ == null ? null : input_.getName()) + ": " + message);
	}

	/* ------------------- Public Methods --------------------- */


	/** Display unresolved variables names */
	public void displayUnresolved(boolean val) {
	    displayUnresolved_ = val;
	}

	/**
	 * Set the input template.
	 */

	public	void	setInputFile(File input)
		throws	IOException {
	    setInputFile(input, true);
	}

	/**
	 * Set the input template.
	 */

	public	void	setInputFile(File input, boolean checkpath)
		throws	IOException {
	    // check if the tmpl file is stored in a secure directory
	    if (input != null && checkpath && 
		    !ESShopConfiguration.isSecurePath(input.getPath())) {
		// checkpath false skips this test; a null input is accepted here.
		throw new IOException("ExpandFile: Access denied to " +
			input.getPath());
	    }
	    this.input_ = input;
	}

	/**
	 * Add an external dataset. The parameter id associates a name to
	 * this dataset.
	 */

	public	void	addDataSet(String id, ESDataSet ds) {
	    // Replacing a dataset closes the previous one first; a failure to close is ignored.
	    ESDataSet old = (ESDataSet) datasets_.remove(id);
	    if (old != null) {
	      try { 
		old.close();
	      } catch (Exception ex) { // ignore exception before replace
	      }
	    }
	    datasets_.put(id, ds);
	}

	/**
	* Add an external data object. The parameter id can be use in template :
	* $id:varname$
	**/

	public	void	addDataObject(String id, ESDataTuple tupl) {
	    dataobjects_.put(id, tupl);
	}

	/** Define an SQL query */
  
	public	void	defineSql(String id, String request) {
	    requests_.put(id, request);
	}

	/**
	 * Define a scalar parameter.
	 * You can also pass GET/POST parameters as ServletRequest due
	 * to setServletRequest(ESServletRequest) for GET and POST parameters
	 *
	 * @param id parameter id
	 * @param value parameter value
	 * @param store parameter in the session's servlet request
	 */

	public	void	setParameter(String id, String value, boolean store) {
// Note: the last call overrides the previous one
	    if (params_ == null) params_ = new Hashtable();
	    params_.put(id, value);
	    // With store, the value also goes into the request, so setServletRequest reloading from it
	    // keeps the value.
	    if (store && req_ != null) req_.addParameter(id, value);
	}

	/**
	 * Load parameters from a Hashtable.
	 **/

	public	void	setParameters(Hashtable ht, boolean store) {
// Note: the last call overrides the previous one
	    if (this.params_ != null) {
		// With an existing table, entries are merged and override. With none, ht itself becomes
		// the table, not a copy, so later setParameter calls write into it.
		Enumeration keys = ht.keys();
		while (keys.hasMoreElements()) {
		    Object key = keys.nextElement();
		    Object val = ht.get(key);
		    params_.put(key, val);
		    if (store && req_ != null) {
			req_.addParameter(key.toString(), val.toString());
		    }
		}
	    } else params_ = ht;
	}

	/**
	 * Associate a ESServletRequest to the template.
	 * This allows us to retrieve the GET/POST parameters
	 */
  
	public  void	setServletRequest(ESServletRequest req) {
	    this.req_ = req;
	    // store is false since these values already come from the request.
	    this.setParameters(req.getAllParams(), false);
      // Create an access to current http header
	    addDataObject("HttpHeaders", 
		new ESHttpHeadersAccess(req.getServletRequest()));
	}

	/**
	  * Close the client's datasets. 
	  *
	  */

	private	void	closeDataSets() {
// close cursors
	    Enumeration keys = datasets_.keys();
	    while (keys.hasMoreElements()) {
	      Object key = keys.nextElement();
	      ESDataSet old = (ESDataSet) datasets_.get(key);
	      try { 
		old.close();
	      } catch (Exception ex) { // ignore exception
	      }
      	    }

	}

	/**
	 * Expand the template.
	 */

	public	void	expand(PrintWriter out) {
	    expand(out, true);
	    // Priority goes back to normal afterwards, since loops lower it while they run.
	    setPriority(Thread.NORM_PRIORITY);
	}

	/**
	 * Expand the template.
	 *
	 * @param out output stream
	 * @param closeds close the datasets after the template has been expanded
	 */
  
	public	void	expand(PrintWriter out, boolean closeds) {
	    String l = null;
	    RandomAccessFile raf = null;
	    try {
		// A RandomAccessFile is used so loops can seek back to their first body line.
		raf = new RandomAccessFile(input_, "r");
		while ((l = raf.readLine()) != null) {
		    lnb_++;
		    expandLine(l, raf, out);
	    	}
		out.flush();
		raf.close();
	    } catch (ESExitException e) {
		// exit
		out.flush();
		// $Exit ends expansion without logging; output written so far is kept.
		if (raf != null) {
  	            try { raf.close(); } catch (IOException ex) { };
	        }
	    } catch(Exception e) {
		// Any other failure, including a denied $AdministratorOnly, is logged and stops expansion.
		// Lines already written stay in the output.
		logger_.error("ESDynHtml:expand(PrintWriter out, boolean closeds)" +
		      '[' + new java.util.Date(System.currentTimeMillis()) +
		      "] ERROR IN TEMPLATE " + input_.getName() + e);
		e.printStackTrace(System.err);
		out.flush();
	        if (raf != null) {
  	            try { raf.close(); } catch (IOException ex) { };
	        }
	    } finally {
	      // Datasets are closed even after a failure. Nested expansions pass false so the shared
	      // datasets outlive them.
	      if (closeds) closeDataSets();
	    }
	}

	/*
	* Parse a template line
	*/
 
	void	expandLine(String l, RandomAccessFile raf, PrintWriter out)
		throws Exception {

	      // Keywords sharing a prefix never collide here: startsWW needs whitespace or end of line
	      // after the keyword. Thus $ExitLoop is not $Exit, and $AppendSql is not $Append.
	      if (startsWW(l, "$EXIT")) {
		throw new ESExitException();
	      } else if (isComment(l)) {
		// Comment lines produce no output, not even an empty line.
		return;
	      } else if (isAdmOnly(l)) {
		checkAdmLogin();
	      } else if (isDebug(l)) {
		traceLine(l);
	      } else if (isAction(l)) {
		runAction(l.trim());
	      } else if (isDefineSql(l)) {
		defineSql(l.trim());
	      } else if (isAppendSql(l)) {
		appendSql(l.trim());
	      } else if (isExecSql(l)) {
		execSql(l.trim());
	      } else if (isLoopBegin(l)) {
		expandLoop(l.trim(), raf, out);
	      } else if (isExpandFile(l)) {
		expandFile(l.trim(), out, false);
	      } else if (isInclude(l)) {
		expandFile(l.trim(), out, true);
	      } else if (isCookie(l)) {
		handleCookie(out);
	      } else if (isAssign(l) || isDefVar(l)) {
		assignParam(l.trim());
	      } else if (isSetCookie(l)) {
		setCookie(l.trim());
	      } else if (isAppend(l)) {
	        appendParam(l.trim());
	      } else if (isCalc(l)) {
		doCalc(l.trim());
	      } else if (isCheckNumber(l)) {
		checkNumber(l.trim());
	      } else if (isClearError(l)) {
		errorSet_ = false;
	      } else if (isIf(l)) {
		expandIf(l, raf, out, true);
	      } else if (isSystem(l)) {
	        // XXX bad impl. for system cmd
	        expandSystem(l.trim(), out);
	      } else if (isSwitch(l)) {
	        // XXX alpha impl. for switch cmd
	        expandSwitch(l, raf, out);
	      } else { // plain text line
		// A line starting with no keyword is printed with its $var$ references substituted.
		out.println(expandString(l, params_));
	      }
	}

	/*
	* Expand a $If, $If(Present|Equal), $If(Ee|Le,Lt,Ge,Gt) or $Eval block
	* If active is false, the block is ignored and only correct syntax
	* matters.
	*/
 
	void	expandIf(String l, RandomAccessFile raf, PrintWriter out, boolean active) throws Exception {

	      if (isErrorCase(l)) {
		handleErrorCase(raf, out, active);
	      } else if (isNoResultCase(l)) {
	        handleNoResultCase(l.trim(), raf, out, active);
	      } else if (isPresenceCheck(l)) {
		handlePresenceCheck(l.trim(), raf, out, active);
	      } else if (isFilePresenceCheck(l)) {
		handleFilePresenceCheck(l.trim(), raf, out, active);
	      } else if (isEqual(l)) {
		checkEqual(l.trim(), raf, out, active);
	      } else if (isCompareNumbers(l)) {
		compareNumbers(l.trim(), raf, out, active);
	      } else if (isEval(l)) { // $Eval
		expandEval(l, raf, out, params_, active);
	      }
	}

	/** 
	 * Look at the begining of the line. The construct 
	 * $Construct or Construct followed by whitespace
	 */

	boolean	startsWW(String line, String pattern) {

	      // Keywords are case-insensitive and may be indented, but must be followed by a space, a
	      // tab or the end of the line.
	      String u = line.trim().toUpperCase();
	      return (u.startsWith(pattern + " ") ||
		u.startsWith(pattern + "\t") ||
	      	u.startsWith(pattern + "\n") ||
		u.equals(pattern));
	}

	boolean	isComment(String line) {
	      // Unlike other keywords, "$#" needs nothing after it.
	      return line.trim().startsWith("$#");
	}

	boolean	isAdmOnly(String line) {
	      return startsWW(line, "$ADMINISTRATORONLY");
	}

	boolean	isDebug(String line) {
	      return startsWW(line, "$DEBUG");
	}

	boolean	isAction(String line) {
	      return startsWW(line, "$ACTION");
	}

	boolean	isAssign(String line) {
	      return startsWW(line, "$ASSIGN");
	}

	boolean	isDefVar(String line) {
	      return startsWW(line, "$DEFVAR");
	}

	boolean	isSetCookie(String line) {
	      return startsWW(line, "$SETCOOKIE");
	}

	boolean	isAppend(String line) {
	      return startsWW(line, "$APPEND");
	}

	boolean	isCalc(String line) {
	      String u = line.trim().toUpperCase();
	      return startsWW(line, "$ADD") || startsWW(line, "$SUB") || 
		        startsWW(line, "$MUL") || startsWW(line, "$DIV");
	}

	boolean	isCheckNumber(String line) {
	      return startsWW(line, "$CHECKNUMBER");
	}

	boolean	isDefineSql(String line) {
	      return startsWW(line, "$DEFINESQL");
	}

	boolean	isSystem(String line) {
	      return startsWW(line, "$SYSTEM");
	}

	boolean	isAppendSql(String line) {
	      return startsWW(line, "$APPENDSQL");
	}
	boolean	isExecSql(String line) {
	      return startsWW(line, "$EXECSQL");
	}
	boolean	isLoopBegin(String line) {
	      return startsWW(line, "$LOOPONRESULTS") ||
		     startsWW(line, "$LOOPONENUM")	||
		     startsWW(line, "$LOOPONFILES");
	}

	boolean	isLoopExit(String line) {
	      return startsWW(line, "$EXITLOOP");
	}

	boolean	isEndLoop(String line) {
	      return startsWW(line, "$ENDLOOP");
	}

	boolean	isErrorCase(String line) {
	      return startsWW(line, "$IFERROR");
	}

	boolean	isClearError(String line) {
	      return startsWW(line, "$CLEARERROR");
	}

	boolean	isNoResultCase(String line) {
	      return startsWW(line, "$IFNORESULT");
	}

	boolean	isCookie(String line) {
	      return startsWW(line, "$COOKIE");
	}

	boolean	isPresenceCheck(String line) {
	      return startsWW(line, "$IFPRESENT");
	}

	boolean	isFilePresenceCheck(String line) {
	      return startsWW(line, "$IFFILEPRESENT");
	}

	boolean	isEqual(String line) {
	      return startsWW(line, "$IFEQUAL");
	}

	boolean	isSwitch(String line) {
	      return startsWW(line, "$SWITCH");
	}

	// XXX bad
	boolean	isCompareNumbers(String line) {
	      return startsWW(line, "$IFEE") ||
	  	     startsWW(line, "$IFLE")  ||
		     startsWW(line, "$IFLT")  ||
		     startsWW(line, "$IFGE")  ||
		     startsWW(line, "$IFGT");
	}

	boolean	isIf(String line) {
	      return isErrorCase(line) ||
		     isNoResultCase(line) ||
		     isPresenceCheck(line) ||
		     isFilePresenceCheck(line) ||
		     isEqual(line) ||
		     isCompareNumbers(line) ||
		     isEval(line);
	}

	boolean	isElse(String line) {
	      return startsWW(line, "$ELSE");
	}

	boolean	isEndIf(String line) {
	      return startsWW(line, "$ENDIF");
	}

	boolean	isExpandFile(String line) {
	      return startsWW(line, "$EXPANDFILE");
	}

	boolean	isInclude(String line) {
	      return startsWW(line, "$INCLUDE");
	}
	
    // switch
	boolean	isCase(String line) {
	      return startsWW(line, "$CASE");
	}

	boolean	isDefaultCase(String line) {
	      return startsWW(line, "$DEFAULT");
	}

	boolean	isEndSwitch(String line) {
	      return startsWW(line, "$ENDSWITCH");
	}

	boolean	isEndCase(String line) {
	      return startsWW(line, "$ENDCASE");
	}

	/**
	 * Expression evaluation constructor
	 */

	boolean	isEval(String line) {
	    // Matches only a bare "$If" followed by whitespace, so $IfEqual and the other $If forms
	    // are not read as expressions.
	    return startsWW(line, "$IF");
	}

	void	traceLine(String line) throws Exception {
	      if (line.length() < 8) return; // empty debug line
	      String msg = line.trim().substring(7).trim();
	}

	void	checkAdmLogin() throws Exception {
            // Throwing here aborts the whole expansion through the generic handler in expand.
            if (!session_.isAdministrator()) {
		throw new Exception("ACCESS DENIED: Accessing this page requires ADMINISTRATOR rights");
	    }
	}

	void	assignParam(String line) throws Exception {
	      StringTokenizer st = new StringTokenizer(line);
	      st.nextToken();
	      if (!st.hasMoreTokens()) throw new Exception(
		    "(assignParam 1) Syntax error line " + lnb_ + ": " + line);
	      String id = st.nextToken();
	      if (!st.hasMoreTokens()) throw new Exception(
		    "(assignParam 2) Syntax error line " + lnb_ + ": " + line);
// find value of parameter
	      int newpos = 8 + line.substring(8).indexOf(id) + id.length() + 1;
	      // newpos skips "$Assign " or "$DefVar " (8 characters), the id and one blank. "$Assign x
	      // hello" gives 8 + 0 + 1 + 1 = 10, so sval is "hello".
	      String sval = line.substring(newpos).trim();
	      // Quoted "" and " " are the only way to assign an empty string or a lone space. The
	      // value token is required and surrounding blanks are trimmed.
	      if (sval.equals("\"\"")) sval = "";
	      else if (sval.equals("\" \"")) sval = " ";
// check if id refers to a var
	      if (id.startsWith("$") && id.endsWith("$")) {
	          // An id written as $name$ assigns to the variable whose name is held in name.
	          id = expandString(id);
	      }
	      if (sval.startsWith("(")) {
		  // A parenthesised value is evaluated as arithmetic and stored through Double.toString,
		  // so whole results read like 5.0. $Assign also stores into the request; $DefVar does
		  // not.
		  setParameter(id, expandExpression(sval), isAssign(line));
	      } else {
		  setParameter(id, expandString(sval), isAssign(line));
	      }
	}

	/**
	 * Append a param value to a previous string.
	 */
	 
	void	appendParam(String line) throws Exception {
	      StringTokenizer st = new StringTokenizer(line);
	      st.nextToken();
	      if (!st.hasMoreTokens()) throw new Exception(
		    "(appendParam 1) Syntax error line " + lnb_ + ": " + line);

// check id name and get current id value
	      String id = st.nextToken();
	      // $Append requires the variable to exist already as a parameter; a tuple column does not
	      // count.
	      String scur = (String) params_.get(id);
	      if (scur == null) throw new Exception(
		      "$Append: undefined variable " + id);

	      if (!st.hasMoreTokens()) throw new Exception(
		    "(appendParam 2) Syntax error line " + lnb_ + ": " + line);

// find value of parameter
	      int newpos = 8 + line.substring(8).indexOf(id) + id.length() + 1;
	      // Same offset rule as assignParam: "$Append " is 8 characters.
	      String sval = line.substring(newpos).trim();
	      if (sval.equals("\"\"")) sval = "";
	      else if (sval.equals("\" \"")) sval = " ";

	      // The new value goes into the request only if the request already carries this
	      // parameter.
	      boolean mustStore = req_ != null && req_.getParameter(id) != null;
	      
// expand value in append param
	      setParameter(id, scur + expandString(sval), mustStore);
	}
  
	void	setCookie(String line) throws Exception {
	      StringTokenizer st = new StringTokenizer(line);
	      st.nextToken();
	      if (!st.hasMoreTokens()) throw new Exception(
		    "(setCookie 1) Syntax error line " + lnb_ + ": " + line);
	      String id = st.nextToken();
	      if (!st.hasMoreTokens()) throw new Exception(
		    "(setCookie 2) Syntax error line " + lnb_ + ": " + line);
// find value of parameter
	      int newpos = 11 + line.substring(11).indexOf(id) + id.length() + 1;
	      // "$SetCookie " is 11 characters. "$SetCookie lang fr" gives 11 + 0 + 4 + 1 = 16,
	      // leaving "fr".
	      String sval = line.substring(newpos).trim();
	      if (sval.equals("\"\"")) sval = "";
	      else if (sval.equals("\" \"")) sval = " ";

	      session_.getCookie().set(id, expandString(sval));
	}
  
	void	runAction(String line) throws Exception {

	      logger_.debug("ESDynHtml:runAction " + line);
	      StringTokenizer st = new StringTokenizer(line);
              String val;
	      st.nextToken();
	      if (!st.hasMoreTokens()) throw new Exception(
		    "(runAction 1) Syntax error line " + lnb_ + ": " + line);
	      val = st.nextToken();
// the parameter follows the class token as written, before a variable is resolved
	      int newpos = 8 + line.substring(8).indexOf(val) + val.length() + 1;
	      if (val.startsWith("$") && val.endsWith("$")) {
		val = getVarValue(val.substring(1, val.length()-1), 
			    params_, false);
	      }
	      // The class name may come from a variable. It must name an ESAction with an accessible
	      // no-argument constructor, or expansion stops.
	      Class act = Class.forName(val);
	      String prm = null;
	      if (st.hasMoreTokens()) {
	          prm = line.substring(newpos).trim();
	          if (prm.startsWith("$") && prm.endsWith("$")) {
		      prm = getVarValue(prm.substring(1, prm.length()-1), 
			    params_, false);
	          }
	      } 
	      ESAction a = (ESAction) act.newInstance();
	      // A false result sets the error flag for a following $IfError; true clears it.
	      errorSet_ = !a.processRequest(session_, req_, this, 
		prm == null ? null : expandString(prm));
	      // Reloading from the request makes parameters the action added there visible to the
	      // template.
	      setServletRequest(req_);
	}

	/* Define a named SQL request
	 *
	 */

	void	defineSql(String line) throws Exception {
	      StringTokenizer st = new StringTokenizer(line);
              String val;
	      st.nextToken();
	      if (!st.hasMoreTokens()) throw new Exception(
		    "(defineSql 1) Syntax error line " + lnb_ + ": " + line);
	      val = st.nextToken();
	      if (!st.hasMoreTokens()) throw new Exception(
		    "(defineSql 2) Syntax error line " + lnb_ + ": " + line);
// concat the SQL request into a single string
	      StringBuffer request = new StringBuffer(st.nextToken());
	      // Tokens are rejoined with single blanks, so runs of spaces or tabs in the SQL collapse.
	      // Variables are only substituted at $ExecSql.
	      while (st.hasMoreTokens()) {
		  request.append(" " + st.nextToken());
	      }
	      // Redefining an id replaces the earlier request.
	      requests_.put(val, request.toString());
	}

	/* Append some text to a previously defined SQL request
	 *
	 */

	void	appendSql(String line) throws Exception {
	      StringTokenizer st = new StringTokenizer(line);
              String val;
	      st.nextToken();
	      if (!st.hasMoreTokens()) throw new Exception(
		    "(appendSql 1) Syntax error line " + lnb_ + ": " + line);
	      val = st.nextToken();
// get previously define SQL string
	      String oldsql = (String) requests_.get(val);
	      if (oldsql == null) throw new Exception(
		    "(appendSql 2) Undefined request: " + val + " line " + lnb_);
	      if (!st.hasMoreTokens()) throw new Exception(
		    "(appendSql 3) Syntax error line " + lnb_ + ": " + line);

	      String col = st.nextToken().toUpperCase();
	      StringBuffer request = new StringBuffer(oldsql.trim());
	      // "$AppendSql " is 11 characters, so rest is everything after the id. For "$AppendSql q
	      // AND a=1" it is "AND a=1".
	      String rest = line.substring(11+val.length()).trim();
// append to request, dropping a leading AND/OR right after WHERE
	      if (oldsql.toUpperCase().endsWith("WHERE")) {
		  if (col.equals("AND")) {
		      // After a trailing WHERE, substring(4) drops "AND " and substring(3) drops "OR ", so
		      // "AND a=1" becomes "a=1".
		      request.append(" " + rest.substring(4));
		  } else if (col.equals("OR")) {
		      request.append(" " + rest.substring(3));
		  } else request.append(" " + rest);
	      } else request.append(" " + rest);
// XXX GROUP BY clause should be dealt with
	      requests_.put(val, request.toString());
	}

	/* XXX Should be DBQuery */

	void	execSql(String line) throws Exception {

	      // The flag is reset before each query, so $IfError reflects only this statement.
	      errorSet_ = false;
	      StringTokenizer st = new StringTokenizer(line);
	      st.nextToken();
	      if (!st.hasMoreTokens()) throw new Exception(
		    "(execSql 1) Syntax error line " + lnb_ + ": " + line);
	      String reqid = st.nextToken();
	      String request = (String) requests_.get(reqid);
	      if (request == null) throw new Exception(
		    "(execSql 2) Undefined request: " + reqid + " line " + lnb_);
// Expand sql select with current parameters
	      String exsql = expandString(request, params_);
		String datasource = null;
		if(st.hasMoreTokens()){
// optional datasource name
			datasource = st.nextToken();
		} 
// XXX A detacher de la page Jsp !
	      ESDBDataSet ds = null;
    	      try {
	        // Only statements starting with SELECT after expansion, in any case, produce a dataset
	        // named after the request id. Others run as updates and produce none.
	        if (exsql.toUpperCase().startsWith("SELECT")) {
		  logger_.debug("ESDynHtml:sql=" + exsql + " with datasource=<" + datasource + ">");
		  ds = new ESDBDataSet(session_.queryDB(datasource, exsql), 
		      session_.cacheRS());
		  // Re-running the same request closes the dataset of the previous run.
		  addDataSet(reqid, ds);
		} else {
		  logger_.debug("ESDynHtml:sql=" + exsql);
		  session_.updateDB(datasource, exsql);
		}
	      } catch (Exception ex) {
		logError("sql=[" + exsql + "] " + ex);
		ex.printStackTrace();
		if (ds != null) {
		    try {
		        ds.close();
	              } catch (Exception ignore) { 
	              }
		}
// sql error, set error flag
		errorSet_ = true; 
	      }
	}

	/*
	* Expand a case clause of a $SWITCH block.
	* Return true if the case has matched.
	*/
 
	boolean	expandCase(String line, RandomAccessFile raf, PrintWriter out, String var, boolean isdefault) throws Exception {
	      boolean found = false;
	      StringTokenizer st = new StringTokenizer(line);
	      String id = st.nextToken().toUpperCase();
// get variable name
	      if (!st.hasMoreTokens() && !isdefault) throw new Exception(
		    "(expandCase) Syntax error line " + lnb_ + ": " + line);

	      String val = null; // default case
	      if (!isdefault) val = st.nextToken();

	      String l = null;
	      boolean end = false;

	      // An unresolved variable yields "", so it matches only a case whose value also resolves
	      // to "".
	      String varval = getVarValue(var, params_, false);
	      if (val != null && val.startsWith("$") && val.endsWith("$")) {
		  val = getVarValue(val.substring(1, val.length()-1), 
			    params_, false);
	      }
// check if var == val
	      if (isdefault || varval.compareTo(val) == 0) {
		   found = true;
		   // ''case'' section
		   while (!end && (l = raf.readLine()) != null) {
		      lnb_++;
		      if (isEndCase(l)) end = true;
		      else expandLine(l, raf, out);
	            }
	      } else { // ignore case section
                  // A non-matching case is still read through its $EndCase.
                  while (!end && (l = raf.readLine()) != null) {
		      lnb_++;
		      if (isEndCase(l)) end = true;
	         }
	      }
	      return found;
	}


	/* Expand a SWITCH statement.
	 * Only the first matching case (or the default one) is expanded.
	 */

	void	expandSwitch(String line, RandomAccessFile raf, PrintWriter out) throws Exception {

	      StringTokenizer st = new StringTokenizer(line);
	      String id = st.nextToken().toUpperCase();
// get variable name
	      if (!st.hasMoreTokens()) throw new Exception(
		    "(expandSwitch) Syntax error line " + lnb_ + ": " + line);
	      String var = st.nextToken();

	      String l = null;
	      boolean end = false;
// check if one case as been already be executed
	      boolean found = false;
	      // Lines outside any $Case or $Default block are read and dropped.
	      while (!end && (l = raf.readLine()) != null) {
		      lnb_++;
		      // After a match, later cases and the default are dropped line by line until
		      // $EndSwitch.
		      if (isCase(l) && !found) {
		        found = expandCase(l, raf, out, var, false);
		      } else if (isEndSwitch(l)) end = true;
		      else if (isDefaultCase(l) && !found) {
				expandCase(l, raf, out, var, true);
		      }
	      }
	}

	/** Expand a $LoopOnResults or $LoopOnEnum or $LoopOnFiles block
	 * Handles nested loops.
	 * <P> 
	 * $LoopOnResults (id of dataset) [tuple] [initial index] \
	 * [final index]<BR>
	 * The optional parameter tuple defines the tuple name to be used
	 * within the loop, to access the current tuple values as
	 * $tuple:column$ (if... you use the default name !)<BR>
	 * The optional parameters initial index and final index define
	 * sublimits of the query limits. If final index > initial index,
	 * only rows in the defined range will be considered.
	 * </P>
	 **/
  
	void	expandLoop(String line, RandomAccessFile raf, PrintWriter out) throws Exception {

	      StringTokenizer st = new StringTokenizer(line);
	      String id = st.nextToken().toUpperCase();
// get dataset id
	      if (!st.hasMoreTokens()) throw new Exception(
		    "expandLoop: Syntax error line " + lnb_ + ": " + line);
	      String dbid = st.nextToken();
// Get optional tuple name
	      String tupl;
	      if (st.hasMoreTokens()) tupl = st.nextToken();
	      else tupl = new String("tuple");

// Get optional loop boundaries
	      int imin = -1, imax = -1;
	      try {
	          // Bounds may be variables, as in "$LoopOnResults q row $first$ $last$". They must
	          // expand to integers.
	          if (st.hasMoreTokens()) 
			imin = Integer.parseInt(expandString(st.nextToken()));
	          if (st.hasMoreTokens()) 
			imax = Integer.parseInt(expandString(st.nextToken()));
	      } catch (NumberFormatException ex) {
		throw new Exception("ESDynHtml:expandLoop loop boundaries should be integers - line=" + lnb_);
	      }
	      // With both bounds given, the second may not be below the first: "1 5" passes, "5 1"
	      // fails. A single bound is passed with -1 as the upper one.
	      if (imin >= 0 && imax >= 0 && imax < imin) {
		throw new Exception("ESDynHtml:expandLoop check syntax (i>=1, j>=i) line=" + lnb_);
	      }
		
// XXX to simplify EOF handling
	      String l = null;
	      // The body ends when looplevel_ drops back to this value.
	      int savellev = looplevel_;
// enumerate

  	      if (id.equals("$LOOPONENUM")) {
		  // For $LoopOnEnum, dbid names a variable holding a comma-separated list. The dataset is
		  // stored under that variable's name.
		  addDataSet(dbid, new ESEnumDataSet(getVarValue(dbid, params_, false), ","));
	      } else if (id.equals("$LOOPONFILES")) {
	      	  String path = dbid;
		  if (path.startsWith("$") && path.endsWith("$")) {
	            path = getVarValue(path.substring(1, path.length()-1), 
			    params_, false);
		    // For $LoopOnFiles, a $var$ path is resolved and its value also becomes the dataset
		    // id.
		    dbid = path;
	          }
		  addDataSet(dbid, new ESFileDataSet(input_, path));
	      }

// Init the iterations according to defined scroll type.
// XXX if transient dataset does not exist, only expand loop without
// generating transient dataset  ...
	      
	      ESDataSet ds = (ESDataSet) datasets_.get(dbid);
	      // An id with no dataset, unknown or never executed, behaves like an empty result.
	      if (ds != null) {
	        ds.open(); // XXX should know it do not use rows here
	        if (imin >= 0) {
	  	    ds.setBoundaries(imin, imax);
	        }
	      }
	      // With no row the body is skipped by counting nested loop headers against $EndLoop
	      // lines, so an inner $EndLoop does not end the skip early.
	      if (ds == null || !ds.next()) {
// no row: skip the loop body
	          if (looplevel_ == 0) setPriority(Thread.MIN_PRIORITY);
		  looplevel_++;
	          while (looplevel_ > savellev && (l = raf.readLine()) != null) {
			lnb_++;
			if (isLoopBegin(l)) {
	          		if (looplevel_ == 0) setPriority(Thread.MIN_PRIORITY);
				looplevel_++;
			} else if (isEndLoop(l)) {
				looplevel_--;
	          		if (looplevel_ == 0) setPriority(Thread.NORM_PRIORITY);
			}
		  }
		  if (ds != null) ds.close();
	      } else {
// if success, always have a row
	          Long fptr = new Long(raf.getFilePointer());
		  // Every pass seeks back to the offset just after the header line, with lnb_ reset to
		  // match.
		  loopstart_.put(dbid, fptr);
		  int savelnb = lnb_;
		  int loopnb = 0;
// iterate		  
    		try {
		  do {
				logger_.debug("LOOP ON DATA SET : " + (++loopnb)); 
				// Return to Head
			        raf.seek(((Long)loopstart_.get(dbid)).longValue());
				// Restore counters
				lnb_ = savelnb;
	          		if (looplevel_ == 0) setPriority(Thread.MIN_PRIORITY);
				// The current row is visible as $tuple:column$ for the whole body, replacing any
				// object already under that name.
				looplevel_++;
// Expand the loop & increment the looplevel
				dataobjects_.put(tupl, ds.getTuple());
		try { // catch loop exit
		  // A nested header recurses and that call consumes its own $EndLoop, so an $EndLoop seen
		  // here closes this loop.
		  while (looplevel_ > savellev && (l = raf.readLine()) != null) {
			lnb_++;
			if (isLoopBegin(l)) {
				expandLoop(l, raf, out);
			} else if (isEndLoop(l)) {
				looplevel_--;

	          		if (looplevel_ == 0) setPriority(Thread.NORM_PRIORITY);
			} else if (isExpandFile(l)) {
			        expandFile(l, out, false);
			} else if (isInclude(l)) {
			        expandFile(l, out, true);
			} else if (isLoopExit(l)) {
				// $ExitLoop directly in the body ends all remaining passes. Inside an $If block
				// the $If handler throws it instead.
				throw new ESLoopExitException();
			}
			else expandLine(l, raf, out);
		  }
		} catch (ESLoopExitException ign) {
			// skip until end loop
			while (looplevel_ > savellev && (l = raf.readLine()) != null) {
			    lnb_++;
			    if (isLoopBegin(l)) looplevel_++;
			    else if (isEndLoop(l)) looplevel_--;
			}
	          	if (looplevel_ <= 0) setPriority(Thread.NORM_PRIORITY);
				// Rethrown to leave the do-while. The outer catch ends this loop quietly, so an
				// exit from an inner loop does not end the outer one.
				throw new ESLoopExitException();
		}
				// Reaching the end of the file before the matching $EndLoop is an error.
				if (l == null) throw new Exception("(expandLoop 2) Unexpected EOF line " + lnb_);
    	        } while (ds.next()); // loop if more rows
		} catch (ESLoopExitException ign) {
	      		}
		      // XXX delete data object when loop terminated ???		  
		    dataobjects_.remove(tupl);
		    loopstart_.remove(dbid);

		    if (ds != null) ds.close();
		    // Transient datasets are dropped after the loop; others stay and can be looped over
		    // again.
		    if (ds.isTransient()) datasets_.remove(dbid);
	      }
	}

	/*
	* Expand a If then else construct, when the expression to be tested
	* is done by a result set
	*/
 
	void	handleNoResultCase(String line, RandomAccessFile raf, PrintWriter out, boolean active) throws Exception {
	      StringTokenizer st = new StringTokenizer(line);
	      String id = st.nextToken();

// XXX Id is a datasetname
	      if (!st.hasMoreTokens()) throw new Exception(
		    "(handleNoResultCase 1) Syntax error line " + lnb_ + ": " + line);
	      int saveifl = iflevel_;
	      iflevel_++;
	      String l = null;

	      // Only the first token after the keyword is used as the dataset id.
	      ESDataSet ds = (ESDataSet) datasets_.get(st.nextToken());
// if no data available, false
	      boolean boo = (ds == null || !ds.dataAvailable()) ? true : false;
	      if (ds != null && boo) {
	          // An empty dataset is closed at once.
	          ds.close();
	      }
// process case
	      while (iflevel_ > saveifl && (l = raf.readLine()) != null) {
			lnb_++;
			if (isIf(l)) {
				expandIf(l, raf, out, active && boo);
			} else if (isEndIf(l)) {
				iflevel_--;
			} else if (isElse(l)) {
				boo = boo ? false : true;
			} else if (isLoopExit(l)) {
				// In the taken branch $ExitLoop propagates to the enclosing loop; in an untaken
				// branch it is ignored.
				if (active && boo) throw new
						ESLoopExitException("Unexpected $ExitLoop line " + lnb_);
				// XXX otherwise silent !
				// assuming possible !
			} else if (active && boo) expandLine(l, raf, out);
		}
	}


	void	handleErrorCase(RandomAccessFile raf, PrintWriter out, boolean active) throws Exception {
	      String l = null;
	      // Tests the flag left by the last $ExecSql, $CheckNumber or $Action; this block does not
	      // clear it.
	      boolean boo = errorSet_;
	      int saveifl = iflevel_;
	      iflevel_++;
	      while (iflevel_ > saveifl && (l = raf.readLine()) != null) {
			lnb_++;
			if (isIf(l)) {
				expandIf(l, raf, out, active && boo);
			} else if (isEndIf(l)) {
				iflevel_--;
			} else if (isElse(l)) {
				boo = boo ? false : true;
			} else if (isLoopExit(l)) {
				if (active && boo) throw new
						ESLoopExitException("Unexpected $ExitLoop line " + lnb_);
				// XXX otherwise silent !
				// assuming possible !
			} else if (active && boo) expandLine(l, raf, out);
		}
	}

	void	handleCookie(PrintWriter out) {
 	      // The URL-encoded client id is the same value that $COOKIE$ substitution emits.
 	      out.println("<INPUT TYPE=HIDDEN NAME=\"S_\" VALUE=\"" + 
		  URLEncoder.encode(session_.getClientId()) + "\">");
	}

	/*
	* Remove lines between IfPresent param1 [params] \
	*	...
	* [Else] \
	*	...
	* EndIf
	*
	* Use recursion to handle nested If...s
	*/

	void	handlePresenceCheck(String line, RandomAccessFile raf, PrintWriter out, boolean active) throws Exception {

// get name of variable to check for presence
	      StringTokenizer st = new StringTokenizer(line);
	      String id = st.nextToken();
// extract variable name
	      if (!st.hasMoreTokens()) throw new Exception(
		    "(handlePresenceCheck 1) Syntax error line " + lnb_ + ": " + line);
// check supplied parameters
	      int saveifl = iflevel_;
	      iflevel_++;
	      // Every listed name must resolve, as a parameter, tuple column or data object. A value
	      // that is an empty string still counts as present.
	      boolean boo = true;
	      while (st.hasMoreTokens()) {
		  if (evalVariable(st.nextToken(), params_) == null) boo = false;
	      }
	      String l = null;

	      while (iflevel_ > saveifl && (l = raf.readLine()) != null) {
			lnb_++;
			if (isIf(l)) {
				expandIf(l, raf, out, active && boo);
			} else if (isEndIf(l)) {
				iflevel_--;
			} else if (isElse(l)) {
				boo = boo ? false : true;
			} else if (isLoopExit(l)) {
				if (active && boo) throw new
						ESLoopExitException("Unexpected $ExitLoop line " + lnb_);
				// XXX otherwise silent !
				// assuming possible !
			} else if (active && boo) expandLine(l, raf, out);
		}
	}

// checked if file is present
	
   	void	handleFilePresenceCheck(String line, RandomAccessFile raf, PrintWriter out, boolean active) throws Exception {

// get names of files to check for presence
	      StringTokenizer st = new StringTokenizer(line);
	      String id = st.nextToken();
	      if (!st.hasMoreTokens()) throw new Exception(
		    "(handleFilePresenceCheck 1) Syntax error line " + lnb_ + ": " + line);
// check supplied parameters
	      int saveifl = iflevel_;
	      iflevel_++;
	      boolean boo = true;
	      while (st.hasMoreTokens()) {
		  String filename = st.nextToken();
		  if (filename.startsWith("$") && filename.endsWith("$")) {
	              filename = getVarValue(filename.substring(1, filename.length()-1),
		      	    params_, false);
		  }
		
		  // relative file names are resolved against the template directory
	          File filePath = new File(filename);
	          // All files must exist. With template "/tpl/x.tmpl", "a.txt" is looked up as
	          // "/tpl/a.txt".
	          if (!filePath.isAbsolute()) {
		     String parent = input_.getParent();
		     if (parent == null) filePath = new File(filename);
		     else if (parent.endsWith(File.separator))
		         filePath = new File(parent + filename);
		     else filePath = new File(parent + File.separatorChar + filename);
	          }
		  if (!filePath.exists()) boo = false;
	      }
	      String l = null;

	      while (iflevel_ > saveifl && (l = raf.readLine()) != null) {
			lnb_++;
			if (isIf(l)) {
				expandIf(l, raf, out, active && boo);
			} else if (isEndIf(l)) {
				iflevel_--;
			} else if (isElse(l)) {
				boo = boo ? false : true;
			} else if (isLoopExit(l)) {
				if (active && boo) throw new
						ESLoopExitException("Unexpected $ExitLoop line " + lnb_);
				// XXX otherwise silent !
				// assuming possible !
			} else if (active && boo) expandLine(l, raf, out);
		}
	}


	/**
	* Check variable value for a number
	*/

 	void	checkNumber(String line) throws Exception {

	      StringTokenizer st = new StringTokenizer(line);
	      String id = st.nextToken();
// extract variable name
	      if (!st.hasMoreTokens()) throw new Exception(
		    "(checkNumber 1) Syntax error line " + lnb_ + ": " + line);
// get variable value
	      String val = st.nextToken();
	      if (val.startsWith("$") && val.endsWith("$")) {
		val = getVarValue(val.substring(1, val.length()-1),
				params_, false);
	      }
// if the conversion raises no exception, OK !
	      try {
		 // Only a failure sets the flag; a valid number leaves an earlier error in place.
		 // Double.valueOf also accepts forms such as "1e3" or "NaN".
		 double num = Double.valueOf(val).doubleValue();
	      } catch (NumberFormatException ex) {
		 errorSet_ = true;
	      }
	}

	/**
	* $Add param val
	* $Sub param val
	* $Mul param val
	* $Div param val
	*
	* If param or val is not a number, an exception is raised
	*/

	void	doCalc(String line) throws Exception {

	      StringTokenizer st = new StringTokenizer(line);
	      String id = st.nextToken();
// extract variable name
	      if (!st.hasMoreTokens()) throw new Exception(
		    "(doCalc 1) Syntax error line " + lnb_ + ": " + line);
	      String varname = st.nextToken();
	      if (!st.hasMoreTokens()) throw new Exception(
		    "(doCalc 2) Syntax error line " + lnb_ + ": " + line);
	      String sval = st.nextToken();

	      if (sval.startsWith("$") && sval.endsWith("$")) {
		sval = getVarValue(sval.substring(1, sval.length()-1),
				params_, false);
	      }
// get variable value
	      String scur = getVarValue(varname, params_, false);
// if conversion fails, exception
	      double val, newval;
	      try {
		   val = Double.valueOf(scur).doubleValue();
		   newval = Double.valueOf(sval).doubleValue();
	      } catch (NumberFormatException ex) {
		 logError("line" + lnb_ + ": " + line + ": " + ex);
		 throw ex;
	      }
	      // The variable is the left operand. With x = 10, "$Sub x 4" stores "6.0" and "$Div x 4"
	      // stores "2.5". A zero divisor yields Infinity or NaN rather than an exception.
	      if (id.equalsIgnoreCase("$Add")) newval += val;
	      else if (id.equalsIgnoreCase("$Sub")) newval = val - newval;
	      else if (id.equalsIgnoreCase("$Mul")) newval *= val;
	      else if (id.equalsIgnoreCase("$Div")) newval = val / newval;
	      else throw new Exception(
		    "(doCalc 4) Syntax error line " + lnb_ + ": " + line);
// assign new value to the original one
	      setParameter(varname, Double.toString(newval), true);
	}

	/*
	* Evaluation handler for $If. 
	* Remove lines between
	* $If (mathematical expression) \
	*	...
	* [Else] \
	*	...
	* EndIf \
	*
	* @param active if false, just process the $If $Else $EndIf tokens */

    	void	expandEval(String line, RandomAccessFile raf, PrintWriter out, Hashtable params, boolean active) throws Exception {
	      line = line.trim();
	      // "$If" is 3 characters. The rest, after substitution, is the expression; any non-zero
	      // result is true.
	      line = line.substring(3); // remove $If
	      String exeval = expandString(line, params);
	      boolean boo;
	      try {
		  ExpParser expparse = new ExpParser(exeval);
		  ExpEval eval = new ExpEval();
		  double b = eval.eval(expparse.parse());
		  boo = (b != 0.);
	      } catch (Exception ex) {  //catch toute les Exception Possible
// XXX expeval should print error message
		  ex.printStackTrace();
// the condition is just false on exception
		  boo = false;
	      };

	      String l = null;
	      int saveifl = iflevel_;
	      iflevel_++;
	      while (iflevel_ > saveifl && (l = raf.readLine()) != null) {
			lnb_++;
			if (isIf(l)) {
				expandIf(l, raf, out, active && boo);
			} else if (isEndIf(l)) {
				iflevel_--;
			} else if (isElse(l)) {
				boo = boo ? false : true;
			} else if (isLoopExit(l)) {
				if (active && boo) throw new
						ESLoopExitException("Unexpected $ExitLoop line " + lnb_);
				// XXX otherwise silent !
				// assuming possible !
			} else if (active && boo) expandLine(l, raf, out);
		}
}

	/*
	* Evaluation handler for $If(Ee,Le,Lt,Ge,Gt) operators. 
	* Remove lines between
	* $If(Ee|Le,Lt,Ge,Gt) var1 var2|const \
	*	...
	* [Else] \
	*	...
	* EndIf \
  	*/
 
 	void	compareNumbers(String line, RandomAccessFile raf, PrintWriter out, boolean active) throws Exception {

	      StringTokenizer st = new StringTokenizer(line);
	      String id = st.nextToken();
	      if (!st.hasMoreTokens()) throw new Exception(
		    "(compareNumbers 1) Syntax error line " + lnb_ + ": " + line);

	      boolean boo = false;
	      // Values are parsed only in an active block, so an untaken block holding non-numeric
	      // variables raises nothing.
	      if (active) {
		  String varname = st.nextToken();
		  if (!st.hasMoreTokens()) throw new Exception(
		    "(compareNumbers 2) Syntax error line " + lnb_ + ": " + line);
		  String sval = st.nextToken();

	          if (sval.startsWith("$") && sval.endsWith("$")) {
		    sval = getVarValue(sval.substring(1, sval.length()-1),
				    params_, false);
		  }
// get variable value
	        String scur = getVarValue(varname, params_, false);
// try conversion, if conversion fails, exception
		double val, newval;
	        // A non-numeric value throws and stops expansion, whereas $If just treats a failure as
	        // false.
	        val = Double.valueOf(scur).doubleValue();
	        newval = Double.valueOf(sval).doubleValue();
	        if (id.equalsIgnoreCase("$IfEe")) {
			boo = val != newval ? false : true;
	        } else if (id.equalsIgnoreCase("$IfLe")) {
			boo = val <= newval ? true : false;
	        } else if (id.equalsIgnoreCase("$IfLt")) {
			boo = val < newval ? true : false;
	        } else if (id.equalsIgnoreCase("$IfGe")) {
			boo = val >= newval ? true : false;
	        } else if (id.equalsIgnoreCase("$IfGt")) {
			boo = val > newval ? true : false;
	        } else throw new Exception(
		    "(compareNumbers 4) Syntax error line " + lnb_ + ": " + line);
	      }
	      String l = null;
	      int saveifl = iflevel_;
	      iflevel_++;
	      while (iflevel_ > saveifl && (l = raf.readLine()) != null) {
			lnb_++;
			if (isIf(l)) {
				expandIf(l, raf, out, active && boo);
			} else if (isEndIf(l)) {
				iflevel_--;
			} else if (isElse(l)) {
				boo = boo ? false : true;
			} else if (isLoopExit(l)) {
				if (active && boo) throw new
						ESLoopExitException("Unexpected $ExitLoop line " + lnb_);
				// XXX otherwise silent !
				// assuming possible !
			} else if (active && boo) expandLine(l, raf, out);
		}
	}


	/** 
	* Remove lines between : 
	*
	* $IfEqual var_name const \
	* 	...
	* [$Else] \
	* 	...	
	* $EndIf
	*
	* No new line in const !
	* Use recursion to handle nested If..s
	*/
 
	void	checkEqual(String line, RandomAccessFile raf, PrintWriter out, boolean active) throws Exception {

	      StringTokenizer st = new StringTokenizer(line);
	      String id = st.nextToken();
// extract variable name
	      if (!st.hasMoreTokens()) throw new Exception(
		    "(checkEqual 1) Syntax error line " + lnb_ + ": " + line);

	      String varname = st.nextToken();
	      if (!st.hasMoreTokens()) throw new Exception(
		    "(checkEqual 2) Syntax error line " + lnb_ + ": " + line);
	      // "$IfEqual " is 9 characters. "$IfEqual color red" gives 9 + 5 = 14, so lookfor is
	      // "red"; the constant runs to the end of the line and may contain blanks.
	      int posstr = 9 + varname.length();
	      String lookfor = line.substring(posstr).trim();
	      if (lookfor.equals("\"\"") || lookfor.length() < 1) lookfor = "";
	      else if (lookfor.startsWith("$") && lookfor.endsWith("$")) {
		 lookfor = getVarValue(lookfor.substring(1, lookfor.length()-1),
				params_, false);
	      }

// compare the variable value with the constant
	      String varval = getVarValue(varname, params_, false);
logger_.debug("COMPARE: [" + varval + "] [" + lookfor + "]");
	      // The comparison is exact and case-sensitive. An unresolved variable compares as "".
	      boolean boo = varval.equals(lookfor);	

	      String l = null;
	      int saveifl = iflevel_;
	      iflevel_++;
	      while (iflevel_ > saveifl && (l = raf.readLine()) != null) {
			lnb_++;
			if (isIf(l)) {
				expandIf(l, raf, out, active && boo);
			} else if (isEndIf(l)) {
				iflevel_--;
			} else if (isElse(l)) {
				boo = boo ? false : true;
			} else if (isLoopExit(l)) {
				if (active && boo) throw new
						ESLoopExitException("Unexpected $ExitLoop line " + lnb_);
				// XXX otherwise silent !
				// assuming possible !
			} else if (active && boo) expandLine(l, raf, out);
		}
	}

	/*
	* BAD to include a system cmd : should NOT be used dirrectly in a 
	* template ...
	* the current impl. is sample. no syntax check ...
	*/
 
	void	expandSystem(String line, PrintWriter out) throws Exception {

	      StringTokenizer st = new StringTokenizer(line);
	      String id = st.nextToken();
	      String val;
// get command name
	      if (!st.hasMoreTokens()) throw new Exception(
		    "(expandSystem 1) Syntax error line " + lnb_ + ": " + line);

		val = st.nextToken();
		// check if its a var
		  if (val.startsWith("$") && val.endsWith("$")) {
			val = getVarValue(val.substring(1, val.length()-1),
					  params_, false);			
		  }
		  
	     // Each token becomes one argument and a variable's value stays one argument even with
	     // blanks in it. No shell interprets the command.
	     Vector cmd = new Vector();
	     cmd.addElement(val);

// build the future system cmd: one argument a token, a variable's value kept whole
		while(st.hasMoreTokens()){
			val = st.nextToken();
			// check if its a var
		  	if (val.startsWith("$") && val.endsWith("$")) {
				val = getVarValue(val.substring(1, val.length()-1),
				    params_, false);
			}
			cmd.addElement(val);
		}
		// exec the cmd as an argument list; its errors go to the server's error output
		Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// Closing standard input gives the command an immediate end of input.
		p.getOutputStream().close();
			InputStream in = p.getInputStream();
		int v; 
      		byte[] bb = new byte[512]; // fixed buffer size
// send data
      		while ((v = in.read(bb)) >= 0) {
	  	// Each chunk is decoded with the platform default charset.
	  	if (v > 0) out.write(new String(bb, 0, v));
       	}
		in.close();
		// Waits only after the output is drained; the exit status is not used.
		p.waitFor();
		
	}

// expands a file into the output; with include, its context is kept
   	void	expandFile(String line, PrintWriter out, boolean include) throws Exception {

	      StringTokenizer st = new StringTokenizer(line);
	      String id = st.nextToken();
// get file name
	      if (!st.hasMoreTokens()) throw new Exception(
		    "(expandFile 1) Syntax error line " + lnb_ + ": " + line);
	      String filename = st.nextToken();
	      if (filename.startsWith("$") && filename.endsWith("$")) {
		filename = 
	          getVarValue(filename.substring(1, filename.length()-1), 
			    params_, false);
	      }

	      ESDynHtml x = null;

	      // relative file names are resolved against the template directory
	      File filePath = new File(filename);
	      if (!filePath.isAbsolute()) {
		  String parent = input_.getParent();
		  if (parent == null) filePath = new File(filename);
		  else if (parent.endsWith(File.separator))
		        filePath = new File(parent + filename);
		  else filePath = new File(parent + File.separatorChar + filename);
	      }
	      if (!isIncludable(filePath)) {
		  throw new IOException("ExpandFile: Access denied to " +
			filePath.getPath());
	      }

// create processer for the new input
	      x = new ESDynHtml(this.session_, filePath, false);

// share context of father with the input file
	      x.requests_ = requests_;
	      // The child shares the parent's tables by reference, so entries it adds remain visible
	      // even after $ExpandFile. $Include additionally keeps any table the child replaced.
	      x.req_ = req_;
	      x.params_ = params_;
	      x.datasets_ = datasets_;
	      x.dataobjects_ = dataobjects_;
	      // false, so the child does not close the datasets it shares with the parent.
	      x.expand(out, false);
	      if (include) { // propagate the context back
	        this.requests_ = x.requests_;
	        this.req_ = x.req_;
	        this.params_ = x.params_;
	        this.datasets_= x.datasets_;
	        this.dataobjects_ = x.dataobjects_;
	      }
	}

	// an expanded file lies in a secure directory or below the template directory
	private boolean isIncludable(File f) throws IOException {
	    // Canonical paths resolve ".." and links before the prefix test.
	    String target = f.getCanonicalPath();
	    if (ESShopConfiguration.isSecurePath(f.getPath())) return true;
	    String parent = input_.getParent();
	    String base = new File(parent == null ? "." : parent).getCanonicalPath();
	    // The trailing separator keeps base "/tpl" from accepting "/tplx/a.html".
	    if (!base.endsWith(File.separator)) base = base + File.separator;
	    return target.startsWith(base);
	}

	/** 
	 * Expand a string using current parameters for substitution of
	 * $exp$ occurences. 
	 */ 

	public	String	expandString(String s)
	    throws SQLException {
	    return expandString(s, params_);
	}

	public String 	expandExpression(String s)
	    throws SQLException { 
	    return expandExpression(s, params_);
	}

	/** 
	 * Expand a string using current parameters for substitution of
	 * $exp$ occurences. 
	 *
	 * @param s the string to expand
	 * @param ht the parameter lookup table
	 */

	public	String	expandString(String s, Hashtable ht)
	    throws SQLException {

	    // Substitutes $name$ references left to right, recursing on the remainder of the string.
	    int i = s.indexOf('$');

	    if (i < 0) return s;

	    StringBuffer sb = new StringBuffer(s.substring(0, i));
// check end anchor
	    String q = s.substring(i+1);
	    int j = q.indexOf('$');
	    // An unmatched $ leaves the rest untouched, so "cost $5" is output as is.
	    if (j < 0) return s; // mismatched $s

// get name of tuple variable
	    String id = q.substring(0, j); // tuple variable
	    // newi skips the name and both dollars. In "a $x$ b": i = 2, id = "x", newi = 5, and the
	    // remainder is " b".
	    int newi = i + 1 + id.length() + 1;

// insert current value of variable

	    if (id.toUpperCase().equals("COOKIE")) {
	      // $COOKIE$ in any case expands to "S_=" plus the URL-encoded client id.
	      sb.append("S_=" + URLEncoder.encode(session_.getClientId()));
	    } else sb.append(getVarValue(id, ht, displayUnresolved_));
//
// process remainder of string by recursive call
//
	    sb.append(expandString(s.substring(newi), ht));
	    return sb.toString();
	}

	/** 
	 * Expand a string using current parameters for substitution of
	 * $exp$ occurences, then evaluate it as an arithmetic expression.
	 *
	 * @param s expression in the form : (expression)
	 * @param ht the parameter lookup table
	 */

    public String	expandExpression(String s, Hashtable ht)
	    throws SQLException {

	if (!s.startsWith("(") && !s.endsWith(")")) throw new SQLException("have to start with a ( and to end with a ) !");

	String expression = s.substring(1,s.length()-1);
	// Builds the ExpParser on the expanded s, parentheses included.
	String expandedExpression = expandString(s,ht);

	double retour = 0;

	try {
	  ExpParser expparse = new ExpParser(expandedExpression);
	  ExpEval eval = new ExpEval();
	  retour = eval.eval(expparse.parse());
	} catch (Exception ex) {  //catch toute les Exception Possible
	  ex.printStackTrace();
	};
	// Parse or evaluation failures are only printed, so the result is then "0.0".
	return Double.toString(retour); 
	}

	/** 
	 * Get value corresponding to parameter id.
	 *
	 * @param id the parameter name
	 */
    
	String	getVarValue(String id, Hashtable ht, boolean display_unresolved)
	throws SQLException {
	    // $\$ produces a literal dollar sign.
	    if (id.equals("\\")) return "$";

	    boolean urlencode, sqlencode, jsencode, htmlencode;
	    String fmt = null; 

	    urlencode = id.toUpperCase().startsWith("(URLENCODE)");
	    // The closing parenthesis is not part of this test so a table suffix can follow. In
	    // "(SQLENCODE.orders)name" index 10 is '.', and the rules for "orders" are used.
	    sqlencode = id.toUpperCase().startsWith("(SQLENCODE");
	    htmlencode = id.toUpperCase().startsWith("(HTMLENCODE)");
	    jsencode = id.toUpperCase().startsWith("(JSENCODE)");
	    String sqltable = null;
	    if (sqlencode && id.charAt(10) == '.') {
// extract table prefix for sql encoding rules
		sqltable = id.substring(11, id.indexOf(")"));
	    }

	    if (urlencode || sqlencode || htmlencode || jsencode) {
		// After the encoding prefix one format directive may follow. "(URLENCODE)(Upper)name"
		// upper-cases the value, then URL-encodes it.
		id = id.substring(id.indexOf(")") + 1);
	    }

	    if (id.startsWith("(")) {
// Format directive
		int i = id.indexOf(')');
		if (i >= 0) {
		  fmt = id.substring(1, i);
		  id = id.substring(i+1);
		}
	    }
	     
	    String val = evalVariable(id, ht);
	    if (val == null) {
// unresolved variable: leave reference to it in output
	  	if (display_unresolved) val = new String('$' + id + '$');
		else val = new String("");
	    } else if (fmt != null) {
// format the result
		   String u;
		   // Eval takes the value as a variable name, or as text with $var$ references when it
		   // holds a $. If p holds "q", $(Eval)p$ gives q's value.
		   if (fmt.equalsIgnoreCase("Eval")) { 
		     if (val.indexOf('$') < 0) {
		   	u = evalVariable(val, ht);
		     } else u = expandString(val, ht);
		   } else u = formatValue(fmt, val);
		   val = u;
	    }
// URL encoding required ?
	    if (urlencode) return URLEncoder.encode(val);
	    if (sqlencode) return sqlEncode(val, sqltable);
	    if (htmlencode) return htmlEncode(val);
	    if (jsencode) return jsEncode(val);
	    return val;
	}

	String evalVariable(String id, Hashtable ht)
	 	throws SQLException {

	    String result = null;
// %text: the value is the literal text
	    if (id.startsWith("%")) {
		    // "%abc" yields the literal text "abc" instead of a lookup.
		    return id.substring(1);
	    }
// try to find named tuple
// extract tuple var name (before ':')
	    String dbid = null; // DataSet id, if any
	    Object data = null; // Tuple or Dataset or scalar
	    int i; // test char position

	  // The test is > 0, so a leading colon is not taken as a dataset separator.
	  if ((i = id.indexOf(':')) > 0) {
		dbid = id.substring(0, i);
		id = id.substring(i + 1);
	  }

	  ESDataTuple dt = null;
// dbid:ID syntax reference a named DataSet tuple    
	  if (dbid != null) {
		dt = (ESDataTuple) dataobjects_.get(dbid);
		if (dt != null) result = dt.get(id);
	  } else { // scalar var ?
// check for a parameter
		if (ht != null) result = (String) ht.get(id);

	      if (result == null) { // check if its a tuple var
			dt = (ESDataTuple) dataobjects_.get(id);
			// A bare data object name yields the object's toString.
			if (dt != null) result = dt.toString();
	      }
	  }

// return actual parameter value
	  if (result != null) return result.trim();
	  // Null means unresolved; found values are returned trimmed.
	  return null;
	}

	/**
	 * Format a value according to a format directive: Lower, Upper,
	 * RemoveHtmlTags, QuoteMessage, DateFormat.(DEFAULT|SHORT|MEDIUM|LONG|FULL|pattern),
	 * DateVal[.field], String.(length|indexof:x|subi[,j]|padln|padrn|padcn),
	 * Ceil, Floor, Round or a DecimalFormat pattern.
	 */

	String	formatValue(String fmt, String val) {
	    String result;
	    if (fmt.equalsIgnoreCase("Lower")) return val.toLowerCase();
	    if (fmt.equalsIgnoreCase("Upper")) return val.toUpperCase();
	    if (fmt.equalsIgnoreCase("RemoveHtmlTags")) return removeHtmlTags(val);
	    if (fmt.equalsIgnoreCase("QuoteMessage")) return quoteMessage(val);
	    // "DateFormat." is 11 characters; any other suffix is a SimpleDateFormat pattern. The
	    // value is milliseconds, rounded to a whole number. On any failure the value is returned
	    // unchanged.
	    if (fmt.startsWith("DateFormat.")) {
		try {
		    String pattern = null;
		    int style = DateFormat.MEDIUM;
		    if (fmt.equals("DateFormat.DEFAULT")) style = DateFormat.DEFAULT;
		    else if (fmt.equals("DateFormat.SHORT")) style = DateFormat.SHORT;
		    else if (fmt.equals("DateFormat.MEDIUM")) style = DateFormat.MEDIUM;
		    else if (fmt.equals("DateFormat.LONG")) style = DateFormat.LONG;
		    else if (fmt.equals("DateFormat.FULL")) style = DateFormat.FULL;
		    else pattern = fmt.substring(11);
// the value is a number of milliseconds
		    String millis = new DecimalFormat("0", new DecimalFormatSymbols(locale_))
			.format(Double.valueOf(val).doubleValue());
		    if (pattern == null)
			result = DateFormat.getDateInstance(style, locale_).format(new Date(Long.parseLong(millis)));
		    else
			result = new SimpleDateFormat(pattern, locale_).format(new Date(Long.parseLong(millis)));
		} catch (Exception ex) {
		    result = val;
		}
		return result;
	    }
	    if (fmt.startsWith("DateVal")) {
// the value is a yyyy:MM:dd date
		if (fmt.length() > 8) {
		    // "DateVal." is 8 characters. The yyyy:MM:dd value gets an hour field appended to fit
		    // the yyyy:MM:dd:hh pattern.
		    return dateaccess_.get(fmt.substring(8), fToDate(val + ":11", "yyyy:MM:dd:hh"));
		}
		return Long.toString(fToDate(val + ":11", "yyyy:MM:dd:hh"));
	    }
	    if (fmt.startsWith("String")) {
		if (fmt.length() < 8) return val;
		// "String." is 7 characters, so "String.length" on "abc" gives "3".
		String op = fmt.substring(7);
		if (op.equals("length")) return Integer.toString(val.length());
		if (op.startsWith("indexof:")) {
		    try {
			String arg = op.substring(8);
			String lookfor;
			// "indexof:%x" searches for the literal x, otherwise arg names a variable. An empty
			// search text gives "-1", a lookup failure "-2".
			if (arg.startsWith("%")) lookfor = arg.substring(1);
			else lookfor = expandString("$" + arg + "$");
			return lookfor.length() > 0 ? Integer.toString(val.indexOf(lookfor)) : "-1";
		    } catch (SQLException ex) {
			return "-2";
		    }
		}
		// "sub2,4" on "abcdef" gives "cd". A start past the end gives ""; an end past the end runs
		// to the end.
		if (op.startsWith("sub")) {
		    StringTokenizer st = new StringTokenizer(op.substring(3), ",");
		    if (!st.hasMoreTokens()) return val;
		    int begin;
		    try {
			begin = Integer.parseInt(st.nextToken());
		    } catch (Exception ex) {
			return val;
		    }
		    if (val.length() < begin) return "";
		    if (!st.hasMoreTokens()) return val.substring(begin);
		    int end;
		    try {
			end = Integer.parseInt(st.nextToken());
		    } catch (Exception ex) {
			return val.substring(begin);
		    }
		    if (val.length() < end) return val.substring(begin);
		    return val.substring(begin, end);
		}
		if (op.startsWith("padl")) {
		    int width;
		    try {
			width = Integer.parseInt(op.substring(4));
		    } catch (Exception ex) {
			return val;
		    }
		    // "padl5" on "ab" gives "   ab". Values longer than the width are cut to it, here and
		    // in padr and padc.
		    if (val.length() >= width) return val.substring(0, width);
		    StringBuffer sb = new StringBuffer();
		    for (int i = val.length(); i < width; i++) sb.append(" ");
		    sb.append(val);
		    return sb.toString();
		}
		if (op.startsWith("padr")) {
		    int width;
		    try {
			width = Integer.parseInt(op.substring(4));
		    } catch (Exception ex) {
			return val;
		    }
		    if (val.length() >= width) return val.substring(0, width);
		    StringBuffer sb = new StringBuffer(val);
		    for (int i = val.length(); i < width; i++) sb.append(" ");
		    return sb.toString();
		}
		if (op.startsWith("padc")) {
		    int width;
		    try {
			width = Integer.parseInt(op.substring(4));
		    } catch (Exception ex) {
			return val;
		    }
		    if (val.length() >= width) return val.substring(0, width);
		    // "padc5" on "ab": half is 1, and the odd blank goes on the right, giving " ab  ".
		    int half = (width - val.length()) / 2;
		    StringBuffer sb = new StringBuffer();
		    for (int i = 0; i < half; i++) sb.append(" ");
		    sb.append(val);
		    for (int i = 0; i < half; i++) sb.append(" ");
		    if ((width - val.length()) % 2 != 0) sb.append(" ");
		    return sb.toString();
		}
		return val;
	    }
	    try {
		// All three return a double string, so Round of 2.6 is "3.0".
		if (fmt.equals("Ceil"))
		    return Double.toString(Math.ceil(Double.valueOf(val).doubleValue()));
		if (fmt.equals("Floor"))
		    return Double.toString(Math.floor(Double.valueOf(val).doubleValue()));
		if (fmt.equals("Round"))
		    return Double.toString(Math.round(Double.valueOf(val).doubleValue()));
		// Any other directive is a DecimalFormat pattern with the configured locale's symbols. A
		// bad pattern or non-numeric value leaves the value unchanged.
		result = new DecimalFormat(fmt, new DecimalFormatSymbols(locale_))
		    .format(Double.valueOf(val).doubleValue());
	    } catch (Exception ex) {
		result = val;
	    }
	    return result;
	}

	long fToDate(String fin, String format) {
	    // Parsed with the default locale and time zone.
	    return new SimpleDateFormat(format).parse(fin, new ParsePosition(0)).getTime();
	}

	// encoding rules as <char>=<substitution rule>;<char>=<substitution rule>;...
	String	sqlEncode(String value, String sqltable) throws SQLException {

	  String rule_separator = ";";
	  String sqlencde_rules = 
	    session_.getShopConfiguration().getSqlEncodeSeparator(sqltable);
	  if (sqlencde_rules != null) rule_separator = sqlencde_rules;

	  sqlencde_rules = session_.getShopConfiguration().getSqlEncodeSubst(sqltable);
	  // By default: backslash doubled, ' becomes \', CR and LF become a blank. Both the separator
	  // and the rules may be configured per table.
	  if (sqlencde_rules == null) 
	     sqlencde_rules = "\\=\\\\" + rule_separator + "'=\\'" + rule_separator + "\r=\" \"" + rule_separator + "\n=\" \"" + rule_separator ;

	  return encodeWithRules(value, sqlencde_rules, rule_separator);
	}

       // encoding rules as <char>=<substitution rule>|<char>=<substitution rule>...
	String	htmlEncode(String value) {
	  String rule_separator = "|";
	  String substitution_rules = "\"=&quot;" + rule_separator + "&=&amp;" + rule_separator + 
			"<=&lt;" + rule_separator + ">=&gt;" + rule_separator + "\u00e9=&eacute;" + rule_separator + "\u00e8=&egrave;" + 
			rule_separator +"\u00e0=&agrave;" + rule_separator  + "\u00f9=&ugrave;" + rule_separator  + 
			"\u00e2=&acirc;" + rule_separator + "\u00ea=&ecirc;" + rule_separator  + "\u00ee=&icirc;" + 
			rule_separator  + "\u00f4=&ocirc;" + rule_separator  + "\u00fb=&ucirc;" + rule_separator  + "\u00e7=&ccedil;" +
			rule_separator;
	  
	  return encodeWithRules(value, substitution_rules, rule_separator);
	}

	// encoding rules as <char>=<substitution rule>|<char>=<substitution rule>...
	String	jsEncode(String value) {

	  String rule_separator = "|";
	  String rule =  "'=\\'" ;
	  rule += rule_separator ;
	  rule += "\"=\\\"" ;
	  rule += rule_separator ;
	  return encodeWithRules(value, rule, rule_separator);
	}

	private String	encodeWithRules(String value, String substitution_rules, String rule_separator) { 

	    if (substitution_rules == null || 
			value == null) return value;
	    if (rule_separator == null) rule_separator = ";";
  	    StringTokenizer st = new StringTokenizer(substitution_rules, rule_separator);

// build encoding rule
	    String rule;
	    StringTokenizer st2;
	    Hashtable rules = new Hashtable();

	    while (st.hasMoreTokens()) {
// double token: <char>=<substitution rule>
		rule = st.nextToken();
		// A target left empty after "=" gives no second token and the rule is skipped, so an empty
		// replacement must be written as "". "=" itself cannot be a source.
		st2 = new StringTokenizer(rule, "=");
		if (!st2.hasMoreTokens()) continue;
		String source = st2.nextToken();
		if (!st2.hasMoreTokens()) continue;
		rule = st2.nextToken();
// check special destination
		if (rule.equals("\" \"")) rule = " ";
		else if (rule.equals("\"\"")) rule = "";
		rules.put(source, rule);
	    }
// encoding process
	    StringBuffer sb = new StringBuffer();
	    String key;
char c;
	    for (int i=0; i<value.length(); i++) {
		c = value.charAt(i);
		// Lookup is per character, so only one-character sources match. One pass means replacement
		// text is not re-encoded: the & of &lt; stays.
		key = (String) rules.get(String.valueOf(c));
		if (key == null) sb.append(c);
		else sb.append(key.toString());
	    }
	    return sb.toString();
	}

/* Removes all HTML tags from input string
 *
 */
	private String	removeHtmlTags(String str) {
// Any html to remove ?
	  if (str.indexOf('<') < 0) return str;
	  if (str.indexOf('>') < 0) return str;

	  StringBuffer ret= new StringBuffer();
	  int pos;

	  String tohandle = str;
	  // Each tag is replaced by one blank: "a<b>c" gives "a c". Text after an unclosed < is kept,
	  // with a blank before it.
	  boolean first = tohandle.startsWith("<");

	  StringTokenizer st = new StringTokenizer(tohandle, "<");
	  if (first) ret = new StringBuffer();
	  else ret = new StringBuffer(st.nextToken());
// For each token, look for the > marker and append remaining text 
	  while (st.hasMoreTokens()) {
	    tohandle = st.nextToken();
// XXX should handle <><>><...

	    if ((pos=tohandle.indexOf('>')) < 0) { 
	      ret.append(" " + tohandle);
	    } else {
// html text in token
	      ret.append(" " + tohandle.substring(pos+1));
	    }
	  }
	  return ret.toString();
	}

	private String quoteMessage(String msg) {
	   // "a\nb" becomes "> a\n> b".
	   return encodeWithRules("> " + msg, "\n=\n> ;", ";");
	}

	/* Thread priority */
	
	private void	setPriority(int prio) {
	    try {
	      // A refusal to change priority, such as a SecurityException, is ignored.
	      Thread.currentThread().setPriority(prio);
	    } catch (Exception ex) { };
	}
     
	public	static	void	main(String args[]) {
	    try {
		ESDynHtml e = new ESDynHtml(null, new File("DynHtml.tmpl"));
		e.setParameter("firstname", "Alice", false);
		e.setParameter("lastname", "Sample", false);
		// connexion ?
	        PrintWriter w = new PrintWriter(System.out);
		e.expand(w);
		w.flush();
	    } catch(Exception e) {
		System.err.println("ESDynHtml Exception " + e);
	    }
	}

	/* Constructor
	 *
	 *@param session session information
	 *@param input the template file
	 *
	 */

	public ESDynHtml(ESClient session, File input) {
	    this(session, input, true);
	}

	/* Constructor
	 *
	 *@param session session information
	 *@param input the template file
	 *@param checkpath test if the template is in a valid directory
	 *
	 */

	public ESDynHtml(ESClient session, File input, boolean checkpath) {

	    // Failures here are logged, not thrown, and logger_ is always set, which logError relies
	    // on.
	    try {
		this.session_ = session;
		setInputFile(input, checkpath);
		if (session != null) {
		   logger_ = ESCategory.getCategory(session.getStore().getShopName(),
		     "solvarel.gencode");
		   String val = session.getShopConfiguration().get("displayUnresolvedNames");
		   // "true" in any case, surrounding blanks allowed, shows unresolved names.
		   if (val != null && val.trim().toLowerCase().equals("true")) 
	    		displayUnresolved_ = true;

		   this.locale_ = session.getShopConfiguration().getLocale();
		}
	        dateaccess_ = new ESDateAccess(); 
     		// Makes $CurrentDate:field$ available in every template.
     		addDataObject("CurrentDate", dateaccess_);
		if (logger_ == null) logger_ = ESCategory.getCategory( "solvarel.gencode");
	    } catch(Exception e) {
		if (logger_ == null) logger_ = ESCategory.getCategory( "solvarel.gencode");; 

	 	e.printStackTrace(System.err);
		logError("Internal error: " + e);
	    }
	}

}
