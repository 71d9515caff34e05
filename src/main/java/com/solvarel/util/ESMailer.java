package com.solvarel.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * A plain SMTP client: one message at a time over a socket to host or host:port (25 by default).
 * Each reply code is checked; a refusal throws an IOException.
 */
public class ESMailer {

	String host_;
	int port_ = 25;
	boolean legacy_ = false;
	BufferedReader in_;

	public ESMailer(String host) {
		int i = host.indexOf(':');
		if(i < 0) {
			host_ = host;
		} else {
			host_ = host.substring(0, i);
			// A non-numeric port throws NumberFormatException.
			port_ = Integer.parseInt(host.substring(i + 1));
		}
	}

	/** Legacy servers are greeted with HELO instead of EHLO. */
	public void setLegacy(boolean legacy) {
		legacy_ = legacy;
	}

	/** Connects and greets the server. */
	public Socket open() throws IOException {
		Socket s = new Socket(host_, port_);
		// The reader must exist before the greeting is read; ISO-8859-1 maps bytes one to one.
		in_ = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
		reply("220");
		command(s, (legacy_ ? "HELO " : "EHLO ") + s.getLocalAddress().getHostName(), "250");
		return s;
	}

	/** Sends the envelope and the headers; the body is then written to the writer returned. */
	public PrintWriter beginMessage(Socket s, String from, String to, String subject) throws IOException {
		command(s, "MAIL FROM:<" + from + ">", "250");
		// The prefix 25 accepts both 250 and 251 for the recipient.
		command(s, "RCPT TO:<" + to + ">", "25");
		command(s, "DATA", "354");
		PrintWriter out = writer(s);
		out.println("From: " + from);
		out.println("To: " + to);
		out.println("Subject: " + subject);
		out.println();
		return out;
	}

	/** Ends the message body. */
	public void endMessage(PrintWriter out) throws IOException {
		// The leading CRLF ends the last body line; a line holding only a dot ends DATA.
		out.print("\r\n.\r\n");
		out.flush();
		reply("250");
	}

	/** Says goodbye and closes the connection. */
	public void close(Socket s) throws IOException {
		command(s, "QUIT", "221");
		s.close();
	}

	PrintWriter writer(Socket s) throws IOException {
		// SMTP lines end in CRLF
		return new PrintWriter(new OutputStreamWriter(s.getOutputStream(), "ISO-8859-1")) {
			public void println() {
				write("\r\n");
			}
		};
	}

	void command(Socket s, String cmd, String expect) throws IOException {
		PrintWriter out = writer(s);
		out.print(cmd + "\r\n");
		out.flush();
		reply(expect);
	}

	/** Reads a reply (all its lines) and throws unless its code starts with expect. */
	void reply(String expect) throws IOException {
		String l;
		do {
			l = in_.readLine();
			if(l == null)
				throw new IOException("SMTP connection closed");
		} while(l.length() > 3 && l.charAt(3) == '-');
		if(!l.startsWith(expect))
			throw new IOException("SMTP refused: " + l);
	}
}
