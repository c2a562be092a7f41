-- Part of the chat server stand-in (Prosody in place of the PBX's Openfire): what Openfire does for rooms and
-- Smack 3.2.1 (the program's XMPP library) relies on.
-- On the user hosts: Smack 3.2.1 keeps only the LAST <status/> of a MUC presence, and MultiUserChat.create()
--   wants it to be 201 (room created); Prosody sends 201 before 110, so 201 is moved last.
-- On the MUC component: the room configuration form offers muc#roomconfig_roomowners (Openfire has it; RoomChat
--   sets it), and the submitted owners become owners of the room; an invitation names the inviter by his real JID
--   (Openfire does so in every room; Prosody masks it in semi-anonymous rooms, and the client's invitation
--   window needs the user to answer).
local st = require "util.stanza";
local jid_prep = require "util.jid".prep;

if module:get_host_type() == "component" then
	module:hook("muc-config-form", function(event)
		local owners = {};
		for jid, affiliation in event.room:each_affiliation("owner") do
			table.insert(owners, jid);
		end
		table.insert(event.form, {
			name = "muc#roomconfig_roomowners";
			type = "jid-multi";
			label = "Room owners";
			value = owners;
		});
	end, 100-20);

	module:hook("muc-invite", function(event)
		local invite = event.stanza:get_child("x", "http://jabber.org/protocol/muc#user"):get_child("invite");
		if event.incoming and event.incoming.attr.from then
			invite.attr.from = event.incoming.attr.from;
		end
	end, 40);

	module:hook("muc-config-submitted/muc#roomconfig_roomowners", function(event)
		for _, jid in ipairs(event.value or {}) do
			jid = jid_prep(jid);
			if jid and event.room:get_affiliation(jid) ~= "owner" then
				event.room:set_affiliation(true, jid, "owner");
			end
		end
	end);
else
	module:hook("presence/full", function(event)
		local x = event.stanza:get_child("x", "http://jabber.org/protocol/muc#user");
		if not x then return; end
		local created = false;
		for status in x:childtags("status") do
			if status.attr.code == "201" then created = true; end
		end
		if not created then return; end
		x:maptags(function(tag)
			if tag.name == "status" and tag.attr.code == "201" then return nil; end
			return tag;
		end);
		x:add_direct_child(st.stanza("status", { code = "201" }));
	end, 1000);
end
