/*
 * Writes small templates into a JUnit temporary folder and expands them with ESDynHtml, mostly
 * with no client, to check conditions, loops, includes, formats and encodings. Further tests cover
 * a fixture client running an action, ESDateAccess offsets, the HTTP headers of a request served
 * by in-process Jetty, and ESMaterializeDataSet.
 */
package com.solvarel.gencode;

import static org.junit.jupiter.api.Assertions.*;

import com.solvarel.base.ESAction;
import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.shop.ShopFixture;
import com.solvarel.util.ESEnumDataSet;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.LocalConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The template rules (no session) and the data objects that templates read. */
class TemplateTest {

	@TempDir
	Path dir;

	/**
	 * Creates the parent folders first so names like inc/set.tmpl work, and ends the last line
	 * with a newline.
	 */
	File write(String name, String... lines) throws Exception {
		Path p = dir.resolve(name);
		Files.createDirectories(p.getParent());
		Files.write(p, String.join("\n", lines).concat("\n").getBytes(StandardCharsets.ISO_8859_1));
		return p.toFile();
	}

	/** Expands the lines as the template "name" with the given name/value pairs. */
	String expand(String name, String[] params, String... lines) throws Exception {
		// With no client, parameters come only from params, read as name/value pairs, so its
		// length must be even.
		ESDynHtml t = new ESDynHtml(null, write(name, lines));
		for (int i = 0; i < params.length; i += 2)
			t.setParameter(params[i], params[i + 1], false);
		StringWriter sw = new StringWriter();
		t.expand(new PrintWriter(sw));
		return sw.toString().replace("\r\n", "\n");
	}

	@Test
	void conditionsNestAndSwitchTakesOneCase() throws Exception {
		// Traced with a=5: a is present, so outer; it is not above 10, so inner-else; it is not 6,
		// so the Else branch gives eval; $other$ expands to green and matches c; a has no case 4,
		// so default.
		String out = expand("if.tmpl", new String[] { "a", "5", "c", "green", "other", "green" },
			"$IfPresent a",
			"outer",
			"$IfGt a 10",
			"wrong1",
			"$Else",
			"inner-else",
			"$EndIf",
			"$Else",
			"wrong2",
			"$IfEqual a 5",
			"wrong3",
			"$EndIf",
			"$EndIf",
			"$IfEqual a 6",
			"wrong4",
			"$Else",
			"$If ($a$ = 5) & !($a$ > 7)",
			"eval",
			"$EndIf",
			"$EndIf",
			"$If 1 | -1", "or", "$EndIf",
			"$If ('2024-01-01' = '2024-01-01')", "quoted", "$EndIf",
			"$Switch c",
			"$Case red", "wrong5", "$EndCase",
			"$Case $other$", "green", "$EndCase",
			"$Default", "wrong6", "$EndCase",
			"$EndSwitch",
			"$Switch a",
			"$Case 4", "wrong7", "$EndCase",
			"$Default", "default", "$EndCase",
			"$EndSwitch",
			"end");
		assertEquals("outer\ninner-else\neval\nor\nquoted\ngreen\ndefault\nend\n", out);
	}

	@Test
	void loopsWithBoundariesAndEmptyLoops() throws Exception {
		// Bounds 2 and 3 are 1-based and inclusive, keeping r2 and r3 of the four rows; nothing is
		// never set, so its loop runs zero times and its nested loop never runs.
		String out = expand("loop.tmpl", new String[] { "rows", "r1,r2,r3,r4", "cols", "x,y" },
			"$LoopOnEnum rows r 2 3",
			"$LoopOnEnum cols c",
			"$r$-$c$",
			"$EndLoop",
			"$EndLoop",
			"$LoopOnEnum nothing n",
			"never $n$",
			"$LoopOnEnum cols c",
			"never",
			"$EndLoop",
			"$EndLoop",
			"kept");
		assertEquals("r2-x\nr2-y\nr3-x\nr3-y\nkept\n", out);
	}

	@Test
	void includeSharesVariablesAndPathsOutsideAreRefused() throws Exception {
		// The included file reads $outer$ from the including template, and its $Assign is still
		// visible after the include returns.
		write("inc/set.tmpl", "in:$outer$", "$Assign inner from-include");
		String out = expand("inc.tmpl", new String[0],
			"$DefVar outer top", "$Include inc/set.tmpl", "back:$inner$");
		assertEquals("in:top\nback:from-include\n", out);

		write("outside.tmpl", "OUTSIDE");
		// ../outside.tmpl leaves the template's folder and is refused; the expected text shows
		// that expansion stops there, so after is never printed.
		out = expand("sub/refused.tmpl", new String[0], "before", "$ExpandFile ../outside.tmpl", "after");
		assertEquals("before\n", out);
	}

	@Test
	void systemTakesAVariableAsOneArgument() throws Exception {
		// A variable holding a blank stays one argument: printf receives Alice Sample whole for
		// its single %s.
		assertEquals("[Alice Sample]", expand("sys.tmpl", new String[] { "name", "Alice Sample" },
			"$System printf [%s] $name$"));
	}

	/** The action of sessionSqlEncodeAndActionNamedByAVariable: its parameter becomes $got$. */
	public static class Echo implements ESAction {
		public boolean processRequest(ESClient c, ESServletRequest r, ESDynHtml t, Object prm) {
			t.setParameter("got", (String) prm, false);
			return true;
		}

		public boolean serverSide() { return true; }
	}

	@Test
	void sessionSqlEncodeAndActionNamedByAVariable() throws Exception {
		Path shop = ShopFixture.copy();
		Files.write(shop.resolve("tmpl4.properties"), "trace.level=OFF\n".getBytes());
		ESClient c = ShopFixture.client(ShopFixture.store("tmpl4", shop));
		ESDynHtml t = new ESDynHtml(c, write("session.tmpl", "$Action $act$ Alice Sample", "$got$|$(SQLENCODE)v$"));
		t.setServletRequest(ShopFixture.request(c));
		t.setParameter("act", Echo.class.getName(), false);
		t.setParameter("v", "C:\\shop", false);
		StringWriter sw = new StringWriter();
		t.expand(new PrintWriter(sw));
		// $act$ names the Echo class, which receives the rest of the line and sets got to Alice
		// Sample; SQLENCODE doubles the backslash of C:\shop.
		assertEquals("Alice Sample|C:\\\\shop", sw.toString().trim());
	}

	@Test
	void formatsAndEncodings() throws Exception {
		// The date is parsed and formatted in the default time zone, and the decimal separator
		// comes from the default locale, so the expected text holds on any machine.
		long day = new SimpleDateFormat("yyyy-MM-dd").parse("2024-02-29").getTime();
		char sep = new DecimalFormatSymbols().getDecimalSeparator();
		String out = expand("fmt.tmpl", new String[] { "d", Long.toString(day), "w", "Solva", "n", "1234.5",
				"m", "a b&c<d>" },
			"$(DateFormat.dd/MM/yyyy)d$|$(String.sub1,3)w$|$(String.sub2)w$|[$(String.padl7)w$]|$(0.00)n$",
			"$(urlencode)m$|$(htmlencode)m$|$(htmlencode)(Upper)m$");
		// On Solva, sub1,3 gives ol, sub2 gives lva and padl7 pads on the left to seven
		// characters; 0.00 turns 1234.5 into 1234.50.
		assertEquals("29/02/2024|ol|lva|[  Solva]|1234" + sep + "50\n"
			+ "a+b%26c%3Cd%3E|a b&amp;c&lt;d&gt;|A B&amp;C&lt;D&gt;\n", out);
	}

	@Test
	void currentDateOffsetsCrossTheYearAndKeepMonthEnds() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		ESDateAccess da = new ESDateAccess();
		long nov = f.parse("2023-11-15 10:00").getTime();
		// From 15 November 2023, three months on crosses into 2024 and eleven months back reaches
		// December 2022; the unit is accepted in lower case too.
		assertEquals("2024-02-15 10:00", f.format(Long.parseLong(da.get("MONTH+3", nov))));
		assertEquals("2022-12-15 10:00", f.format(Long.parseLong(da.get("month-11", nov))));
		long feb = f.parse("2024-02-15 10:00").getTime();
		assertEquals("2023-11-15 10:00", f.format(Long.parseLong(da.get("MONTH-3", feb))));
		assertEquals("2025-02-15 10:00", f.format(Long.parseLong(da.get("MONTH+12", feb))));
		// 31 March less a month clamps to 29 February in a leap year, and 29 February plus a year
		// clamps to 28 February 2025.
		assertEquals("2024-02-29 10:00", f.format(Long.parseLong(da.get("MONTH-1", f.parse("2024-03-31 10:00").getTime()))));
		assertEquals("2025-02-28 10:00", f.format(Long.parseLong(da.get("YEAR+1", f.parse("2024-02-29 10:00").getTime()))));
		// NOW returns the base time itself; an unknown unit such as WEEK gives null.
		assertEquals(Long.toString(feb), da.get("NOW", feb));
		assertNull(da.get("WEEK+1", feb));
	}

	@Test
	void httpHeadersOfARealRequest() throws Exception {
		File tmpl = write("headers.tmpl",
			"$who$ $HttpHeaders:X-Shop$ $HttpHeaders:x-shop$ $HttpHeaders:request-method$"
			+ " $HttpHeaders:Request-URI$ $HttpHeaders:query-string$ [$HttpHeaders:nosuch$] [$HttpHeaders:remote-user$]");
		Server server = new Server();
		LocalConnector lc = new LocalConnector(server);
		server.addConnector(lc);
		ServletContextHandler ctx = new ServletContextHandler();
		ctx.addServlet(new ServletHolder(new HttpServlet() {
			protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException {
				ESDynHtml t = new ESDynHtml(null, tmpl);
				t.setServletRequest(new ESServletRequest(req, null));
				t.expand(resp.getWriter());
			}
		}), "/page/*");
		server.setHandler(ctx);
		server.start();
		try {
			String resp = lc.getResponse("GET /page/x?q=1&who=Bob HTTP/1.1\r\nHost: shop\r\nX-Shop: demo\r\n"
				+ "Remote-User: Bob\r\nConnection: close\r\n\r\n");
			// Header names match in any case, and Request-URI is the path without the query. An
			// unknown header and remote-user give empty text, the latter even though a Remote-User
			// header is sent.
			assertTrue(resp.contains("Bob demo demo GET /page/x q=1&who=Bob [] []"), resp);
		} finally {
			server.stop();
		}
	}

	@Test
	void materializedSetSkipsBackAndKeepsBoundaries() throws Exception {
		ESMaterializeDataSet m = new ESMaterializeDataSet(new ESEnumDataSet("a,b,c,d,e", ","));
		m.open();
		m.setBoundaries(2, 3);
		StringBuffer seen = new StringBuffer();
		while (m.next()) seen.append(m.getTuple());
		assertEquals("bc", seen.toString());
		// After the set was read to its upper bound, skip(1) then next gives b, the second item,
		// and skip(0) then next gives a.
		assertTrue(m.skip(1) && m.next());
		assertEquals("b", m.getTuple().toString());
		assertTrue(m.skip(0) && m.dataAvailable() && m.next());
		assertEquals("a", m.getTuple().toString());
		assertFalse(m.skip(3));
		m.open();
		m.setBoundaries(2, 4);
		for (seen.setLength(0); m.next(); ) seen.append(m.getTuple());
		assertEquals("bcd", seen.toString());
		// After reopening with bounds 2 to 4, skip(1) goes back to b and reading again stops at d,
		// so the upper bound still holds.
		assertTrue(m.skip(1));
		for (seen.setLength(0); m.next(); ) seen.append(m.getTuple());
		assertEquals("bcd", seen.toString());
	}
}
