/*
 * Starts each command-line program in a child JVM with work/ as its folder, feeds it standard
 * input and compares the combined output with the expected text. The class path is relative to
 * work/, so target/classes and target/lib must be built first.
 */
package com.solvarel.gencode;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The four command-line programs, each run as its users run it: a JVM started in work/. */
class ProgramsTest {

	/** Runs CLASS's main in work/ as the README does; returns its output. */
	static String run(String cls, String stdin, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
			"-cp", "../target/classes" + File.pathSeparator + "../target/lib/*", cls));
		cmd.addAll(Arrays.asList(args));
		// Standard error is merged into the same stream, so error messages show up in the result
		// and one read loop drains everything.
		Process p = new ProcessBuilder(cmd).directory(new File("work")).redirectErrorStream(true).start();
		// Closing standard input gives the program end of file after the given text.
		try (OutputStream in = p.getOutputStream()) {
			in.write(stdin.getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream is = p.getInputStream()) {
			byte[] b = new byte[8192];
			for (int n; (n = is.read(b)) > 0; ) out.write(b, 0, n);
		}
		// The wait comes after the output has been read to its end; the assertion fails if the
		// program has not ended within 60 seconds.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		return out.toString("UTF-8").replace("\r\n", "\n");
	}

	@Test
	void expParserPrintsTreeAndValue() throws Exception {
		assertEquals("INPUT: 1+2*3 PARSE TREE: (+ 1.0  (* 2.0  3.0 )) EVAL: 7.0\n"
			+ "INPUT: 2-3*4-1 PARSE TREE: (- (- 2.0  (* 3.0  4.0 )) 1.0 ) EVAL: -11.0\n",
			run("com.solvarel.gencode.ExpParser", "1+2*3\n2-3*4-1\n"));
	}

	@Test
	void dynHtmlExpandsTheWorkingFolderTemplate() throws Exception {
		assertEquals("<html>\n<h1>Welcome Alice Sample</h1>\n</html>\n", run("com.solvarel.gencode.ESDynHtml", ""));
	}

	@Test
	void makeDbTypesValuesByTheTable() throws Exception {
		String out = run("com.solvarel.bulk.ESMakeDB", "", "ESMakeDB.in");
		assertTrue(out.contains("INSERT INTO EProduct (PRODID, NAME, PRICE, WEIGHT, INSTOCK)"
			+ " VALUES ('B-101', 'Shop Owner''s Guide', 19.99, 0.5, 3)\n;\n"), out);
		// The -1 limit keeps empty trailing pieces, so the number of pieces minus one is exactly
		// the number of INSERT INTO occurrences: six.
		assertEquals(6, out.split("INSERT INTO", -1).length - 1, out);
	}

	@Test
	void parseLoaderWritesOneInsertPerRow() throws Exception {
		String out = run("com.solvarel.bulk.ParseLoader", "", "orders.ldr");
		String head = "INSERT INTO ECustOrder(OrdId,CustId,TotalPrice,Status,PayInfo) VALUES (";
		assertEquals(head + "'ORD-1001','O''Brien',129.90,'NEW',to_date('2024-03-15','YYYY-MM-DD'));\n"
			+ head + "'ORD-1002','smith',15.5,'NEW',to_date('2024-04-02','YYYY-MM-DD'));\n"
			+ head + "'ORD-1003','dupont',0,'PREORDER',to_date('2024-04-20','YYYY-MM-DD'));\n", out);
		// With no file argument the loader reads standard input: the empty first field becomes ''
		// and the apostrophe of the NUMERIC value is doubled inside quotes.
		assertEquals("INSERT INTO T(A,B,C,N) VALUES ('','y','z','1''250.50')\n", run("com.solvarel.bulk.ParseLoader",
			"$TABLE T\n$COLUMN A\n$COLUMN B\n$COLUMN C\n$COLUMN N NUMERIC\n$BEGINDATA\n|y|z|1'250.50\n"));
	}
}
