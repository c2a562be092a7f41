-- Stand-in for the FeedX card-reader database "readerx", with the columns ConnectionHandler (*_feed requests,
-- card read on port 4444) and TimeoutFeedx use. Card id 1 is the "free" card the code assigns to disabled users
-- (lists show id_card > 1 only).
CREATE DATABASE IF NOT EXISTS readerx;
USE readerx;
CREATE TABLE IF NOT EXISTS card (
  id_card INT(11) NOT NULL AUTO_INCREMENT,
  codice VARCHAR(50) NOT NULL,
  PRIMARY KEY (id_card)
);
INSERT IGNORE INTO card (id_card, codice) VALUES (1, '');
CREATE TABLE IF NOT EXISTS utente (
  id_utente INT(11) NOT NULL AUTO_INCREMENT,
  id_card INT(11) NOT NULL DEFAULT 1,
  nome VARCHAR(100),
  cognome VARCHAR(100),
  utente VARCHAR(100) NOT NULL,
  secondi_assegnati INT(11) NOT NULL DEFAULT 0,
  secondi_conversazione INT(11) NOT NULL DEFAULT 0,
  timeout INT(11) NOT NULL DEFAULT 0,
  reg_interni TINYINT(1) NOT NULL DEFAULT 0,
  reg_nazionali TINYINT(1) NOT NULL DEFAULT 0,
  reg_internazionali TINYINT(1) NOT NULL DEFAULT 0,
  reg_mobile TINYINT(1) NOT NULL DEFAULT 0,
  reg_emergenze TINYINT(1) NOT NULL DEFAULT 0,
  reg_speciali TINYINT(1) NOT NULL DEFAULT 0,
  reg_altro VARCHAR(250) NOT NULL DEFAULT '',
  reg_tutto TINYINT(1) NOT NULL DEFAULT 0,
  disabilitato TINYINT(1) NOT NULL DEFAULT 0,
  PRIMARY KEY (id_utente),
  UNIQUE KEY utente (utente)
);
CREATE TABLE IF NOT EXISTS reader (
  id_reader INT(11) NOT NULL AUTO_INCREMENT,
  ip_address VARCHAR(50),
  mac_address VARCHAR(20),
  interno VARCHAR(20),
  abilitato TINYINT(1) NOT NULL DEFAULT 0,
  utente VARCHAR(100),
  PRIMARY KEY (id_reader)
);
CREATE TABLE IF NOT EXISTS impostazioni (
  id_imp INT(11) NOT NULL,
  utenti_disable TINYINT(1) NOT NULL DEFAULT 0,
  PRIMARY KEY (id_imp)
);
