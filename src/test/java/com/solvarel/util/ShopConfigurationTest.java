/*
 * Loads a store whose base file names a delegate config, and checks that the delegate's values win
 * while the ones it leaves out keep the base values. It also checks which data sources are kept,
 * that a data source with no SQL encoding of its own uses the shop's, and which template paths
 * count as secure.
 */
package com.solvarel.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvarel.base.ESClient;
import com.solvarel.db.DatasourceProperty;
import com.solvarel.gencode.ESDynHtml;
import com.solvarel.shop.ShopFixture;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class ShopConfigurationTest {

	@Test
	void delegateDataSourcesLocaleSecurePaths() throws Exception {
		Path dir = ShopFixture.copy();
		ESClient client = ShopFixture.client(ShopFixture.store("conf4", dir,
			"app.delegateconfig=" + dir.resolve("conf4-delegate.properties")));
		ESShopConfiguration conf = client.getShopConfiguration();
		assertEquals("EUR", conf.getCurrency());
		// 7 comes from the delegate file.
		assertEquals(7, conf.getMaxConn());
		// what the delegate file does not set stays as the base file has it
		assertEquals(2, conf.getMinConn());
		assertEquals("FATAL", ESCategory.getLevel("conf4"));
		assertEquals("base", conf.getAdminPassword(null));
		assertEquals(600, conf.getTimeout());
		assertEquals(new Locale("de", "CH"), conf.getLocale());

		// broken has no Url: left out
		assertEquals(1, conf.getDatasources().size());
		// Data sources are keyed as the shop name, two underscores and their own name.
		DatasourceProperty ds = (DatasourceProperty) conf.getDatasources().get("conf4__stock");
		assertEquals("jdbc:h2:mem:conf4stock", ds.getUrl());
		assertEquals(3, ds.getMaxConn());
		assertEquals(1, ds.getMultiplex());

		// stock has no SQL encoding of its own: it takes the shop's rules and separator
		Path t = Files.write(dir.resolve("enc.tmpl"), "$(SQLENCODE)v$ $(SQLENCODE.stock)v$".getBytes());
		ESDynHtml page = new ESDynHtml(client, t.toFile());
		page.setParameter("v", "O'Brien x", false);
		StringWriter out = new StringWriter();
		page.expand(new PrintWriter(out));
		// Both markers give the same text, so stock uses the shop's rules: the quote is doubled
		// and x becomes y.
		assertEquals("O''Brien y O''Brien y", out.toString().trim());

		assertTrue(ESShopConfiguration.isSecurePath("shop/page.tmpl"));
		// A path that climbs with .., starts with ~, holds a wildcard, or is null is refused; a
		// plain relative path passes.
		assertFalse(ESShopConfiguration.isSecurePath("shop/../../etc/passwd"));
		assertFalse(ESShopConfiguration.isSecurePath("~/x.tmpl"));
		assertFalse(ESShopConfiguration.isSecurePath("*.tmpl"));
		assertFalse(ESShopConfiguration.isSecurePath(null));
	}
}
