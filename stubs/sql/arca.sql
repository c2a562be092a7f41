-- Stand-in for the Arca Evolution ERP database (Microsoft SQL Server, ADB_*): the tables and columns that
-- MaNaos.ArcaSql reads through Arca/ConnectMSSQLServer (preference url_arca). Load into a MariaDB database of
-- your choice, e.g. mysql arca < stubs/sql/arca.sql, then set url_arca to
-- jdbc:mysql://127.0.0.1:3306/arca?user=talrolia&password=talrolia
CREATE TABLE IF NOT EXISTS PG (Cd_PG VARCHAR(3) PRIMARY KEY, Descrizione VARCHAR(80));
CREATE TABLE IF NOT EXISTS VL (Cd_VL VARCHAR(3) PRIMARY KEY, Descrizione VARCHAR(80));
CREATE TABLE IF NOT EXISTS Aliquota (Cd_Aliquota VARCHAR(3) PRIMARY KEY, Descrizione VARCHAR(80));
CREATE TABLE IF NOT EXISTS Agente (Cd_Agente VARCHAR(3) PRIMARY KEY, Descrizione VARCHAR(80));
CREATE TABLE IF NOT EXISTS CFZona (Cd_CFZona VARCHAR(3) PRIMARY KEY, Descrizione VARCHAR(80));
CREATE TABLE IF NOT EXISTS CFStato (Cd_CFStato VARCHAR(3) PRIMARY KEY, Descrizione VARCHAR(80));
CREATE TABLE IF NOT EXISTS CFSettore (Cd_CFSettore VARCHAR(3) PRIMARY KEY, Descrizione VARCHAR(80));
CREATE TABLE IF NOT EXISTS CF (
  Cd_CF VARCHAR(7) PRIMARY KEY,
  Descrizione VARCHAR(80),
  Indirizzo VARCHAR(80),
  Cap VARCHAR(8),
  Localita VARCHAR(80),
  Cd_Provincia VARCHAR(2),
  CodiceFiscale VARCHAR(16),
  PartitaIva VARCHAR(16),
  Fido DECIMAL(18,2),
  Cd_PG VARCHAR(3),
  Cd_VL VARCHAR(3),
  Cd_Aliquota VARCHAR(3),
  Cd_Agente_1 VARCHAR(3),
  Cd_Agente_2 VARCHAR(3),
  Cd_CFZona VARCHAR(3),
  Cd_CFStato VARCHAR(3),
  Cd_CFSettore VARCHAR(3),
  Cd_LS_1 VARCHAR(20),
  Cd_LS_2 VARCHAR(20),
  Cd_CF_Fatt VARCHAR(7),
  Sconto VARCHAR(20),
  PersDaContattare VARCHAR(80),
  Telefono VARCHAR(30),
  Telefono2 VARCHAR(30),
  Cellulare VARCHAR(30),
  Cellulare2 VARCHAR(30),
  Fax VARCHAR(30),
  Fax2 VARCHAR(30),
  Email VARCHAR(100),
  Email_Amministrazione VARCHAR(100),
  Email_UffAcquisti VARCHAR(100),
  Email_UffVendite VARCHAR(100),
  EmailPec VARCHAR(100)
);
