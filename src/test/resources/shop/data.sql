-- Test rows, loaded once per database (H2 runs INIT on every new connection).
INSERT INTO EProduct SELECT * FROM (VALUES ('TEA', 'Green tea', 10.0, 2.0, 100), ('POT', 'Tea pot', 25.5, 5.0, 10))
	WHERE NOT EXISTS (SELECT 1 FROM EProduct);
INSERT INTO EShippingCost SELECT * FROM (VALUES (0.0, 5.0, 4.0, 6.0), (5.0, 50.0, 9.0, 12.0))
	WHERE NOT EXISTS (SELECT 1 FROM EShippingCost);
INSERT INTO ECustomer SELECT * FROM (VALUES ('ann', 'Lee', 'ann@buyer.test'))
	WHERE NOT EXISTS (SELECT 1 FROM ECustomer);
