-- Part of the chat server stand-in (Prosody in place of the PBX's Openfire): stands in for Openfire's message
-- archive (monitoring plugin), which writes every chat message into openfire.ofMessageArchive in MariaDB; the
-- program's chat history reads that table.
-- On the user hosts: one-to-one type="chat" messages with a body, caught once on the sender's host (pre-message).
-- On the MUC component: room messages with a body, once per message (muc-broadcast-message), not per occupant;
--   fromJID is the sender's bare real JID, toJID the room's bare JID (toJIDResource the sender's nick).
-- Bare JIDs in fromJID/toJID, resources in the *Resource columns, sentDate in milliseconds, conversationID a
-- stable number per pair of bare JIDs (or per room).
-- Database: openfire_archive_db = { driver, host, port, database, username, password } (LuaDBI, lua-dbi-mysql).
local sql = require "util.sql";
local jid_split = require "util.jid".split;
local sha1 = require "util.hashes".sha1;
local now = require "util.time".now;

local engine = sql:create_engine(module:get_option("openfire_archive_db"));

local function archive(from_bare, from_res, to_bare, to_res, conversation, body)
	local id = tonumber(sha1(conversation, true):sub(1, 12), 16);
	local ok, err = engine:transaction(function()
		return engine:insert([[INSERT INTO "ofMessageArchive" ("conversationID", "fromJID", "fromJIDResource",
			"toJID", "toJIDResource", "sentDate", "body") VALUES (?, ?, ?, ?, ?, ?, ?)]],
			id, from_bare, from_res, to_bare, to_res, math.floor(now() * 1000), body);
	end);
	if not ok then module:log("error", "Could not archive message from %s: %s", from_bare, err); end
end

if module:get_host_type() == "component" then
	module:hook("muc-broadcast-message", function(event)
		local room, stanza = event.room, event.stanza;
		local body = stanza:get_child_text("body");
		local occupant = room:get_occupant_by_nick(stanza.attr.from);
		if not body or not occupant then return; end
		local _, _, resource = jid_split(occupant.jid);
		archive(occupant.bare_jid, resource, room.jid, occupant.nick:match("/(.*)$"), room.jid, body);
	end);
else
	local function chat(event)
		local stanza = event.stanza;
		local body = stanza:get_child_text("body");
		if stanza.attr.type ~= "chat" or not body or not stanza.attr.to then return; end
		local from_node, from_host, from_res = jid_split(stanza.attr.from);
		local to_node, to_host, to_res = jid_split(stanza.attr.to);
		-- private messages inside a room are not one-to-one chats
		if prosody.hosts[to_host] and prosody.hosts[to_host].type == "component" then return; end
		local from_bare = from_node and (from_node .. "@" .. from_host) or from_host;
		local to_bare = to_node and (to_node .. "@" .. to_host) or to_host;
		local pair = from_bare < to_bare and (from_bare .. " " .. to_bare) or (to_bare .. " " .. from_bare);
		archive(from_bare, from_res, to_bare, to_res, pair, body);
	end
	module:hook("pre-message/bare", chat);
	module:hook("pre-message/full", chat);
end
