package com.solvarel.gencode;

import com.solvarel.util.ESDataTuple;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

/**
 * data provider to access values of a request's http headers.
 */
public class ESHttpHeadersAccess implements ESDataTuple {

    HttpServletRequest req_;

    public ESHttpHeadersAccess(HttpServletRequest req) {
        req_ = req;
    }

    /**
     * returns the value of the argument.
     * <p><b>NOTE: </b> the name of each HTTP field can be used
     *   to access the corresponding field. The fields below are
     *   named to access parts of the authentication informtation.
     *   <ul>
     *    <li><code>authorization-scheme</code> returns the type of authorization used to protect this servlet.
     *    <li><code>remote-user</code> returns the user requesting this page.
     *   </ul>
     */
    public String get(String name) throws SQLException {

	// Derived field names are matched without regard to case, like the header lookup below.
	String nm = name.toLowerCase();

        if (nm.equals("request-method")) {
            return req_.getMethod();
        } else if (nm.equals("request-uri")) {
            return req_.getRequestURI();
        } else if (nm.equals("request-protocol")) {
            return req_.getProtocol();
        } else if (nm.equals("servlet-path")) {
            return req_.getServletPath();
        } else if (nm.equals("path-info")) {
            return req_.getPathInfo();
        } else if (nm.equals("path-translated")) {
            return req_.getPathTranslated();
        } else if (nm.equals("query-string")) {
            return req_.getQueryString();
        } else if (nm.equals("content-length")) {
            // The servlet API reports -1 when the length is unknown, so "-1" can be returned here.
            return Integer.toString(req_.getContentLength());
        } else if (nm.equals("content-type")) {
            return req_.getContentType();
        } else if (nm.equals("server-name")) {
            return req_.getServerName();
        } else if (nm.equals("server-port")) {
            return Integer.toString(req_.getServerPort());
        } else if (nm.equals("remote-user")) {
            return req_.getRemoteUser();
        } else if (nm.equals("remote-address")) {
            return req_.getRemoteAddr();
        } else if (nm.equals("remote-host")) {
            return req_.getRemoteHost();
        } else if (nm.equals("authorization-scheme")) {
            return req_.getAuthType();
        }

        // Other names are the request's headers; an absent header yields null.
        return req_.getHeader(name);
    }

}
