package com.solvarel.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvarel.db.DatasourceProperty;
import com.solvarel.shop.ShopFixture;

import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class ShopConfigurationTest {

	@Test
	void delegateDataSourcesLocaleSecurePaths() throws Exception {
		Path dir = ShopFixture.copy();
		ESShopConfiguration conf = ShopFixture.store("conf4", dir,
			"app.delegateconfig=" + dir.resolve("conf4-delegate.properties")).getShopConfiguration();
		assertEquals("EUR", conf.getCurrency());
		assertEquals(7, conf.getMaxConn());
		assertEquals(600, conf.getTimeout());
		assertEquals(new Locale("de", "CH"), conf.getLocale());

		// broken has no Url: left out
		assertEquals(1, conf.getDatasources().size());
		DatasourceProperty ds = (DatasourceProperty) conf.getDatasources().get("conf4__stock");
		assertEquals("jdbc:h2:mem:conf4stock", ds.getUrl());
		assertEquals(3, ds.getMaxConn());
		assertEquals(1, ds.getMultiplex());

		assertTrue(ESShopConfiguration.isSecurePath("shop/page.tmpl"));
		assertFalse(ESShopConfiguration.isSecurePath("shop/../../etc/passwd"));
		assertFalse(ESShopConfiguration.isSecurePath("~/x.tmpl"));
		assertFalse(ESShopConfiguration.isSecurePath("*.tmpl"));
		assertFalse(ESShopConfiguration.isSecurePath(null));
	}
}
