-- Tables and columns that the solvarel classes name (H2; safe to run more than once).
-- Prices, weights and miles are DOUBLE PRECISION, counts INTEGER, OrderTime milliseconds (BIGINT).

CREATE TABLE IF NOT EXISTS ECustomer (
	CustId		VARCHAR(255) PRIMARY KEY,
	LastName	VARCHAR(255),
	Email		VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS EDepartment (
	DeptId		VARCHAR(255) PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS EAffiliate (
	AffId		VARCHAR(255) PRIMARY KEY,
	Name		VARCHAR(255),
	Miles		DOUBLE PRECISION
);

CREATE TABLE IF NOT EXISTS EProduct (
	ProdId		VARCHAR(255) PRIMARY KEY,
	Name		VARCHAR(255),
	Price		DOUBLE PRECISION,
	Weight		DOUBLE PRECISION,
	InStock		INTEGER
);

CREATE TABLE IF NOT EXISTS ECustOrder (
	OrdId		VARCHAR(255) PRIMARY KEY,
	CustId		VARCHAR(255),
	AffId		VARCHAR(255),
	OrderTime	BIGINT,
	TotalPrice	DOUBLE PRECISION,
	Tax		DOUBLE PRECISION,
	Discount	DOUBLE PRECISION,
	DiscountCode	VARCHAR(255),
	ShippingCost	DOUBLE PRECISION,
	Status		VARCHAR(32),
	PayStatus	VARCHAR(32),
	PayInfo		VARCHAR(4000)
);

CREATE TABLE IF NOT EXISTS EProdOrder (
	OrdId		VARCHAR(255),
	ProdId		VARCHAR(255),
	Name		VARCHAR(255),
	Price		DOUBLE PRECISION,
	Qty		INTEGER,
	Options		VARCHAR(4000),
	Config		VARCHAR(4000),
	DownloadAttempts	INTEGER
);

CREATE TABLE IF NOT EXISTS ECartSaver (
	CartId		VARCHAR(255),
	Ityp		VARCHAR(1),
	Item		VARCHAR(4000)
);

-- One row a weight interval [MinWeight, MaxWeight[, one column a shipping zone (zone or ZONE_MODE).
CREATE TABLE IF NOT EXISTS EShippingCost (
	MinWeight	DOUBLE PRECISION,
	MaxWeight	DOUBLE PRECISION,
	US		DOUBLE PRECISION,
	EU		DOUBLE PRECISION
);
