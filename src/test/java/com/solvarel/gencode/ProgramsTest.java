package com.solvarel.gencode;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The four command-line programs, each run as its users run it: a JVM started in work/. */
class ProgramsTest {

	/** Runs CLASS's main in work/ with the main classes and their libraries; returns its output. */
	static String run(String cls, String stdin, String... args) throws Exception {
		StringBuffer cp = new StringBuffer();
		for (Class c : new Class[] { ESDynHtml.class, org.h2.Driver.class, org.apache.log4j.Category.class,
				javax.servlet.http.HttpServletRequest.class })
			cp.append(File.pathSeparator).append(new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()));
		List<String> cmd = new ArrayList<>(Arrays.asList(
			System.getProperty("java.home") + "/bin/java", "-cp", cp.substring(1), cls));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).directory(new File("work")).redirectErrorStream(true).start();
		try (OutputStream in = p.getOutputStream()) {
			in.write(stdin.getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream is = p.getInputStream()) {
			byte[] b = new byte[8192];
			for (int n; (n = is.read(b)) > 0; ) out.write(b, 0, n);
		}
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		return out.toString("UTF-8").replace("\r\n", "\n");
	}

	@Test
	void expParserPrintsTreeAndValue() throws Exception {
		String out = run("com.solvarel.gencode.ExpParser", "1+2*3\n2-3*4-1\n(3-1)*-2\n('a'='a') & (2>1)\n");
		assertTrue(out.contains("INPUT: 1+2*3 PARSE TREE: (+ 1.0  (* 2.0  3.0 )) EVAL: 7.0\n"), out);
		assertTrue(out.contains("INPUT: 2-3*4-1 PARSE TREE: (- (- 2.0  (* 3.0  4.0 )) 1.0 ) EVAL: -11.0\n"), out);
		assertTrue(out.contains("INPUT: (3-1)*-2 PARSE TREE: (* (- 3.0  1.0 ) (- 2.0 )) EVAL: -4.0\n"), out);
		assertTrue(out.contains("EVAL: 1.0\n"), out);
	}

	@Test
	void dynHtmlExpandsTheWorkingFolderTemplate() throws Exception {
		String out = run("com.solvarel.gencode.ESDynHtml", "");
		int next = Calendar.getInstance().get(Calendar.YEAR) + 1;
		for (String line : new String[] {
			"<h1>Welcome Alice Sample</h1>",
			"<p>Formats: ALICE sample length=5 [Alice   ] [am]</p>",
			"<p>Assign/Append: Alice Sample (customer)</p>",
			"<p>Expression: 30.0 (30" + new java.text.DecimalFormatSymbols().getDecimalSeparator() + "00), arithmetic: 5.0</p>",
			"<p>IfEqual: the last name is Sample</p>",
			"<p>Switch: Alice</p>",
			"<ul>\n<li>LoopOnEnum 2 to 3: green</li>\n<li>LoopOnEnum 2 to 3: blue</li>\n</ul>\n<p>After an empty loop</p>",
			"<li>LoopOnFiles: footer.tmpl</li>\n<li>LoopOnFiles: header.tmpl</li>",
			", next year " + next + "</p>",
			"<p>Include: -- the Solvarel team</p>\n</html>\n" })
			assertTrue(out.contains(line), line + "\n--- in ---\n" + out);
		assertFalse(out.contains("never printed") || out.contains("Exception"), out);
		assertTrue(out.endsWith("</html>\n"), out);
	}

	@Test
	void makeDbTypesValuesByTheTable() throws Exception {
		String out = run("com.solvarel.bulk.ESMakeDB", "", "ESMakeDB.in");
		assertTrue(out.startsWith("INSERT INTO EDepartment (DEPTID) VALUES ('BOOKS')\n;\n\n"), out);
		assertTrue(out.contains("INSERT INTO EProduct (PRODID, NAME, PRICE, WEIGHT, INSTOCK)"
			+ " VALUES ('B-101', 'Shop Owner''s Guide', 19.99, 0.5, 3)\n;\n"), out);
		assertTrue(out.contains("VALUES ('obrien', 'O''Brien', 'obrien@example.com')"), out);
		assertTrue(out.contains("INSERT INTO EShippingCost (MINWEIGHT, MAXWEIGHT, US, EU) VALUES (1, 15, 7.5, 9.9)"), out);
		assertEquals(6, out.split("INSERT INTO", -1).length - 1, out);
	}

	@Test
	void parseLoaderWritesOneInsertPerRow() throws Exception {
		String out = run("com.solvarel.bulk.ParseLoader", "", "orders.ldr");
		String head = "INSERT INTO ECustOrder(OrdId,CustId,TotalPrice,Status,PayInfo) VALUES (";
		assertEquals(head + "'ORD-1001','O''Brien',129.90,'NEW',to_date('2024-03-15','YYYY-MM-DD'));\n"
			+ head + "'ORD-1002','smith',15.5,'NEW',to_date('2024-04-02','YYYY-MM-DD'));\n"
			+ head + "'ORD-1003','dupont',0,'PREORDER',to_date('2024-04-20','YYYY-MM-DD'));\n", out);
		assertEquals("INSERT INTO T(A,B,C) VALUES ('','y','z')\n", run("com.solvarel.bulk.ParseLoader",
			"$TABLE T\n$COLUMN A\n$COLUMN B\n$COLUMN C\n$BEGINDATA\n|y|z\n"));
	}
}
