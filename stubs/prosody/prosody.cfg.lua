-- Stand-in configuration for the chat server (the PBX's Openfire in the original setup): Debian prosody.
-- Domain pbx.local, rooms on conference.pbx.local, vCards, plain login for Smack 3.2.1, c2s on 127.0.0.1 only.
-- pbx.example is served too: the server's chat relay (MessageListenerServer) writes to operatore@pbx.example.
-- Environment (set by start.sh): TALROLIA_PROSODY_DATA = data folder, TALROLIA_XMPP_PORT = c2s port (5222).
-- Runs without root: prosody --config <this file>   (stays in the foreground)

local data = os.getenv("TALROLIA_PROSODY_DATA") or "/tmp/talrolia-prosody"
-- modules/ beside this file (mod_smack3_muc: what Smack 3.2.1 needs from rooms; mod_openfire_archive: Openfire's
-- message archive, chat messages written into openfire.ofMessageArchive in MariaDB)
local here = debug.getinfo(1, "S").source:match("^@(.*)/[^/]*$") or "."

plugin_paths = { here .. "/modules" }

data_path = data
-- run as whoever starts it (prosodyctl would otherwise switch to the 'prosody' user when started as root)
prosody_user = os.getenv("TALROLIA_PROSODY_USER") or "prosody"
prosody_group = os.getenv("TALROLIA_PROSODY_GROUP") or "prosody"
certificates = data

modules_enabled = {
    "roster";
    "saslauth";
    "disco";
    "vcard";
    "groups";
    "ping";
    "smack3_muc";
    "openfire_archive";
}
modules_disabled = { "s2s"; "tls"; "offline"; "posix"; }

-- users of the PBX see each other's presence (Openfire's shared roster group): written by start.sh
groups_file = data .. "/groups.txt"

authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true

c2s_ports = { tonumber(os.getenv("TALROLIA_XMPP_PORT") or "5222") }
c2s_interfaces = { "127.0.0.1" }

-- where mod_openfire_archive writes (LuaDBI: Debian's lua-dbi-mysql)
openfire_archive_db = {
    driver = "MySQL"; host = "127.0.0.1"; port = 3306;
    database = "openfire"; username = "talrolia"; password = "talrolia";
}

log = {
    info = data .. "/prosody.log";
    error = data .. "/prosody.err";
}

VirtualHost "pbx.local"
VirtualHost "pbx.example"

Component "conference.pbx.local" "muc"
    modules_enabled = { "smack3_muc", "openfire_archive" }
    restrict_room_creation = false
    -- new rooms are listed in disco#items, as Openfire does (the program finds rooms that way)
    muc_room_default_public = true
