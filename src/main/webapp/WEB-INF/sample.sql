-- The example shop's sample products (run by its JDBC URL after schema.sql; safe to run again).
MERGE INTO EProduct (ProdId, Name, Price, Weight, InStock) KEY (ProdId) VALUES
	('P1', 'Chocolate box', 12.50, 0.5, 100),
	('P2', 'Wool scarf', 20.00, 0.2, 25),
	('P3', 'Cuckoo clock', 149.00, 2.0, 5);
