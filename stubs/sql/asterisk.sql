-- Stand-in for the PBX's configuration database (FreePBX "asterisk"), the two tables the server reads:
-- sip (one row per peer setting: getblfs looks up keyword 'accountcode') and devices (description; user = the
-- user a device belongs to in device-and-user mode: getdevices).
CREATE DATABASE IF NOT EXISTS asterisk;
USE asterisk;
CREATE TABLE IF NOT EXISTS sip (
  id VARCHAR(20) NOT NULL DEFAULT '-1',
  keyword VARCHAR(30) NOT NULL DEFAULT '',
  data VARCHAR(255) NOT NULL,
  flags INT(1) NOT NULL DEFAULT 0,
  PRIMARY KEY (id, keyword)
);
CREATE TABLE IF NOT EXISTS devices (
  id VARCHAR(20) NOT NULL DEFAULT '',
  tech VARCHAR(10) NOT NULL DEFAULT '',
  dial VARCHAR(50) NOT NULL DEFAULT '',
  devicetype VARCHAR(5) NOT NULL DEFAULT '',
  user VARCHAR(50) DEFAULT NULL,
  description VARCHAR(50) DEFAULT NULL,
  emergency_cid VARCHAR(100) DEFAULT NULL,
  KEY id (id)
);
