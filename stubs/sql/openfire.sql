-- Stand-in for the chat server's message archive (Openfire monitoring plugin, table ofMessageArchive), read by
-- getChatMessage: the handler reads columns by position (2 fromJID, 4 toJID, 6 sentDate in ms, 7 body).
CREATE DATABASE IF NOT EXISTS openfire;
USE openfire;
CREATE TABLE IF NOT EXISTS ofMessageArchive (
  conversationID BIGINT NOT NULL,
  fromJID VARCHAR(255) NOT NULL,
  fromJIDResource VARCHAR(100),
  toJID VARCHAR(255) NOT NULL,
  toJIDResource VARCHAR(100),
  sentDate BIGINT NOT NULL,
  body TEXT,
  KEY ofMessageArchive_con_idx (conversationID),
  KEY ofMessageArchive_fromjid_idx (fromJID),
  KEY ofMessageArchive_tojid_idx (toJID)
);
