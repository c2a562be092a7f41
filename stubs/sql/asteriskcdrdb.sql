-- Stand-in for the PBX's call-record database (Asterisk cdr_mysql/cel_mysql as FreePBX ships it), with the
-- columns the program's SQL uses: cdr (ConnectionHandler *_feed, insertcdr, ins_rec_audio; Metodi.Report),
-- cel (Metodi.Report), chat (ConnectionHandler sendFile, ChatPanel history), users (DBAsterisk.getLogin).
CREATE DATABASE IF NOT EXISTS asteriskcdrdb;
USE asteriskcdrdb;
CREATE TABLE IF NOT EXISTS cdr (
  calldate DATETIME NOT NULL DEFAULT '1970-01-01 00:00:00',
  clid VARCHAR(80) NOT NULL DEFAULT '',
  src VARCHAR(80) NOT NULL DEFAULT '',
  dst VARCHAR(80) NOT NULL DEFAULT '',
  dcontext VARCHAR(80) NOT NULL DEFAULT '',
  channel VARCHAR(80) NOT NULL DEFAULT '',
  dstchannel VARCHAR(80) NOT NULL DEFAULT '',
  lastapp VARCHAR(80) NOT NULL DEFAULT '',
  lastdata VARCHAR(80) NOT NULL DEFAULT '',
  duration INT(11) NOT NULL DEFAULT 0,
  billsec INT(11) NOT NULL DEFAULT 0,
  disposition VARCHAR(45) NOT NULL DEFAULT '',
  amaflags INT(11) NOT NULL DEFAULT 0,
  accountcode VARCHAR(20) NOT NULL DEFAULT '',
  uniqueid VARCHAR(32) NOT NULL DEFAULT '',
  userfield VARCHAR(255) NOT NULL DEFAULT '',
  did VARCHAR(50) NOT NULL DEFAULT '',
  recordingfile VARCHAR(255) NOT NULL DEFAULT '',
  cnum VARCHAR(40) NOT NULL DEFAULT '',
  cnam VARCHAR(40) NOT NULL DEFAULT '',
  outbound_cnum VARCHAR(40) NOT NULL DEFAULT '',
  outbound_cnam VARCHAR(40) NOT NULL DEFAULT '',
  dst_cnam VARCHAR(40) NOT NULL DEFAULT '',
  linkedid VARCHAR(32) NOT NULL DEFAULT '',
  peeraccount VARCHAR(20) NOT NULL DEFAULT '',
  sequence INT(11) NOT NULL DEFAULT 0,
  KEY calldate (calldate),
  KEY dst (dst),
  KEY accountcode (accountcode)
);
CREATE TABLE IF NOT EXISTS cel (
  id INT(11) NOT NULL AUTO_INCREMENT,
  eventtype VARCHAR(30) NOT NULL,
  eventtime DATETIME NOT NULL,
  cid_name VARCHAR(80) NOT NULL DEFAULT '',
  cid_num VARCHAR(80) NOT NULL DEFAULT '',
  cid_ani VARCHAR(80) NOT NULL DEFAULT '',
  cid_rdnis VARCHAR(80) NOT NULL DEFAULT '',
  cid_dnid VARCHAR(80) NOT NULL DEFAULT '',
  exten VARCHAR(80) NOT NULL DEFAULT '',
  context VARCHAR(80) NOT NULL DEFAULT '',
  channame VARCHAR(80) NOT NULL DEFAULT '',
  appname VARCHAR(80) NOT NULL DEFAULT '',
  appdata VARCHAR(80) NOT NULL DEFAULT '',
  amaflags INT(11) NOT NULL DEFAULT 0,
  accountcode VARCHAR(20) NOT NULL DEFAULT '',
  peeraccount VARCHAR(20) NOT NULL DEFAULT '',
  uniqueid VARCHAR(150) NOT NULL DEFAULT '',
  linkedid VARCHAR(150) NOT NULL DEFAULT '',
  userfield VARCHAR(255) NOT NULL DEFAULT '',
  peer VARCHAR(80) NOT NULL DEFAULT '',
  PRIMARY KEY (id),
  KEY linkedid (linkedid)
);
CREATE TABLE IF NOT EXISTS chat (
  id INT(11) NOT NULL AUTO_INCREMENT,
  userdest VARCHAR(250),
  usermitt VARCHAR(250),
  message TEXT,
  tipo VARCHAR(20),
  data DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (id)
);
CREATE TABLE IF NOT EXISTS users (
  user VARCHAR(80) NOT NULL,
  password VARCHAR(80) NOT NULL,
  PRIMARY KEY (user)
);
