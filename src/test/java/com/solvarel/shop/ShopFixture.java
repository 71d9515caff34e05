package com.solvarel.shop;

import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.base.ESStore;
import com.solvarel.base.ESStoreManager;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Proxy;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/** Builds the test stores, clients and requests the way the servlet does. */
public class ShopFixture {

	/** Copies src/test/resources/shop into a new folder, the stores' base folder. */
	public static Path copy() throws Exception {
		Path dir = Files.createTempDirectory("shop");
		// Paths.get on the resource URI needs the resources to be a folder on disk.
		try (DirectoryStream<Path> ds = Files.newDirectoryStream(Paths.get(ShopFixture.class.getResource("/shop").toURI()))) {
			// Only the folder's direct entries are copied; a subfolder comes over as an empty
			// folder.
			for (Path p : ds) Files.copy(p, dir.resolve(p.getFileName()));
		}
		return dir;
	}

	/** Loads the store NAME from DIR/NAME.properties, the extra lines appended, through ESStoreManager.configure. */
	public static ESStore store(String name, Path dir, String... extra) throws Exception {
		File conf = dir.resolve(name + ".properties").toFile();
		// The lines are appended, and each is wrapped in newlines so it cannot join the file's
		// last line. A key set again here overrides the earlier one when the properties are
		// loaded.
		try (FileWriter w = new FileWriter(conf, true)) {
			for (String l : extra) w.write("\n" + l + "\n");
		}
		final Hashtable p = new Hashtable();
		p.put("shop", name);
		p.put("config", conf.getPath());
		// Only the init parameters shop and config are given. getServletContext returns null, so
		// configure must do without a context.
		ESStoreManager.configure(new ServletConfig() {
			public String getServletName() { return "shop"; }
			public ServletContext getServletContext() { return null; }
			public String getInitParameter(String n) { return (String) p.get(n); }
			public java.util.Enumeration getInitParameterNames() { return p.keys(); }
		});
		return ESStoreManager.getStore(name, false);
	}

	public static ESStore store(String name) throws Exception {
		// Every call copies into a new temp folder, so stores never share files.
		return store(name, copy());
	}

	/** An HTTP request that carries these parameters (name, value, name, value...). */
	public static HttpServletRequest http(String... kv) {
		final Hashtable p = new Hashtable();
		// Names and values alternate. An odd count throws ArrayIndexOutOfBoundsException, and a
		// repeated name keeps its last value.
		for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
		return (HttpServletRequest) Proxy.newProxyInstance(ShopFixture.class.getClassLoader(),
			new Class[] { HttpServletRequest.class }, (proxy, m, a) -> {
				switch (m.getName()) {
				case "getParameter": return p.get(a[0]);
				case "getParameterNames": return p.keys();
				case "getParameterValues": return p.get(a[0]) == null ? null : new String[] { (String) p.get(a[0]) };
				default: throw new UnsupportedOperationException(m.getName());
				}
			});
	}

	/** A new client of the store, as for a first request. */
	public static ESClient client(ESStore store) throws Exception {
		// A request with no parameters starts a new client.
		return store.getClient(http());
	}

	/** The client's request with these parameters; its cookie keeps those ending in _. */
	public static ESServletRequest request(ESClient c, String... kv) {
		ESServletRequest r = new ESServletRequest(http(kv), c);
		// The cookie reads the finished request, so it takes its _ parameters from kv.
		c.getCookie().setCookie(r);
		return r;
	}
}
