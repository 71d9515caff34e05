/*
 * Creates, reads, lists, changes and deletes customers, departments and affiliates through their
 * factories, all on one client of a fresh store. Customer and affiliate ids are made from a name,
 * with a number appended when that name is taken.
 */
package com.solvarel.shop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solvarel.base.ESClient;

import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class CustomerTest {

	@Test
	void customersDepartmentsAffiliates() throws Exception {
		ESClient c = ShopFixture.client(ShopFixture.store("cust4"));

		ESCustomerFactory cf = new ESCustomerFactory(c);
		assertEquals("Smith", cf.newCustomer(ShopFixture.request(c, "LastName", "Smith", "Email", "a@x.test")).get("CustId"));
		// The second Smith gets Smith1 because Smith already exists.
		assertEquals("Smith1", cf.newCustomer(ShopFixture.request(c, "LastName", "Smith", "Email", "b@x.test")).get("CustId"));
		ESCustomer cu = cf.getCustomer("Smith1");
		// Field names are looked up without regard to case, as get("email") finds the Email value.
		assertEquals("b@x.test", cu.get("email"));
		// A single quote in a value must survive the save and the reload.
		cu.set("Email", "o'hara@x.test");
		cu.saveChanges();
		assertEquals("o'hara@x.test", cf.getCustomer("Smith1").get("Email"));
		ESCustomerList cl = cf.listCustomers("LastName='Smith' ORDER BY CustId");
		assertEquals("Smith", cl.next().get("CustId"));
		assertEquals("Smith1", cl.next().get("CustId"));
		// The list returns null once its rows run out.
		assertNull(cl.next());
		cl.close();
		cf.deleteCustomer("Smith");
		assertNull(cf.getCustomer("Smith"));

		ESDepartmentFactory df = new ESDepartmentFactory(c);
		df.newDepartment(ShopFixture.request(c, "DeptId", "TEAS"));
		// A second department with the same DeptId fails with SQLException instead of getting a
		// new id.
		assertThrows(SQLException.class, () -> df.newDepartment(ShopFixture.request(c, "DeptId", "TEAS")));
		assertEquals("TEAS", df.getDepartment("TEAS").get("DeptId"));
		ESDepartmentList dl = df.listDepartments("DeptId LIKE 'TEA%'");
		assertEquals("TEAS", dl.next().get("DeptId"));
		assertNull(dl.next());
		dl.close();
		df.deleteDepartment("TEAS");
		assertNull(df.getDepartment("TEAS"));

		ESAffiliateFactory af = new ESAffiliateFactory(c);
		assertEquals("Bob", af.newAffiliate(ShopFixture.request(c, "Name", "Bob")).get("AffId"));
		ESAffiliate bob = af.newAffiliate(ShopFixture.request(c, "Name", "Bob"));
		assertEquals("Bob1", bob.get("AffId"));
		bob.addMiles(19.99); // floor(1.5 x 19.99)
		bob.saveChanges();
		// 1.5 x 19.99 = 29.985, floored to 29.
		assertEquals(29.0, af.getAffiliate("Bob1").getDouble("Miles"));
		// The list takes a raw SQL condition; only Bob1 now has miles above 0.
		ESAffiliateList al = af.listAffiliates("Name='Bob' AND Miles > 0");
		assertEquals("Bob1", al.next().get("AffId"));
		assertNull(al.next());
		al.close();
		af.deleteAffiliate("Bob1");
		assertNull(af.getAffiliate("Bob1"));
	}
}
