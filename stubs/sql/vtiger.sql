-- Stand-in for the vtiger CRM tables the server's CRM requests read and write (getcontactcrm, getdetailcrm,
-- insertcdrcrm), with vtiger 6's column names. No database name: load it into the database named by the server's
-- pref db_vtiger (default vtigercrm), e.g.  mysql -e 'CREATE DATABASE vtigercrm' && mysql vtigercrm < vtiger.sql
CREATE TABLE IF NOT EXISTS vtiger_crmentity (
  crmid INT(19) NOT NULL,
  smcreatorid INT(19) NOT NULL DEFAULT 0,
  smownerid INT(19) NOT NULL DEFAULT 0,
  setype VARCHAR(30) NOT NULL,
  createdtime DATETIME NOT NULL,
  modifiedtime DATETIME NOT NULL,
  deleted INT(1) NOT NULL DEFAULT 0,
  PRIMARY KEY (crmid)
);
CREATE TABLE IF NOT EXISTS vtiger_crmentity_seq (
  id INT(11) NOT NULL
);
INSERT INTO vtiger_crmentity_seq (id) SELECT 0 FROM DUAL WHERE NOT EXISTS (SELECT id FROM vtiger_crmentity_seq);
CREATE TABLE IF NOT EXISTS vtiger_users (
  id INT(11) NOT NULL AUTO_INCREMENT,
  user_name VARCHAR(255),
  first_name VARCHAR(30),
  last_name VARCHAR(30),
  phone_crm_extension VARCHAR(100),
  deleted INT(1) NOT NULL DEFAULT 0,
  PRIMARY KEY (id)
);
CREATE TABLE IF NOT EXISTS vtiger_account (
  accountid INT(19) NOT NULL,
  accountname VARCHAR(100) NOT NULL,
  phone VARCHAR(30),
  otherphone VARCHAR(30),
  fax VARCHAR(30),
  email1 VARCHAR(100),
  PRIMARY KEY (accountid)
);
CREATE TABLE IF NOT EXISTS vtiger_contactdetails (
  contactid INT(19) NOT NULL,
  accountid INT(19),
  firstname VARCHAR(40),
  lastname VARCHAR(80) NOT NULL,
  title VARCHAR(50),
  phone VARCHAR(50),
  mobile VARCHAR(50),
  fax VARCHAR(50),
  email VARCHAR(100),
  PRIMARY KEY (contactid)
);
CREATE TABLE IF NOT EXISTS vtiger_contactaddress (
  contactaddressid INT(19) NOT NULL,
  mailingcity VARCHAR(40),
  mailingstreet VARCHAR(250),
  PRIMARY KEY (contactaddressid)
);
CREATE TABLE IF NOT EXISTS vtiger_pbxmanager (
  pbxmanagerid INT(20) NOT NULL,
  direction VARCHAR(10),
  callstatus VARCHAR(20),
  starttime DATETIME,
  endtime DATETIME,
  totalduration INT(11),
  billduration INT(11),
  recordingurl VARCHAR(200),
  sourceuuid VARCHAR(100),
  gateway VARCHAR(20),
  customer VARCHAR(100),
  user VARCHAR(100),
  customernumber VARCHAR(100),
  customertype VARCHAR(100),
  PRIMARY KEY (pbxmanagerid)
);
