#!/bin/bash
# Starts the chat server stand-in (Debian prosody, in place of the PBX's Openfire) without root, and registers the
# accounts the chat tests and the server's chat bot use.
# Usage: stubs/prosody/start.sh [datadir]   (port: TALROLIA_XMPP_PORT, default 5222)
# Stop: kill $(cat <datadir>/prosody.pid)
DIR=$(cd "$(dirname "$0")" && pwd)
export TALROLIA_PROSODY_DATA=${1:-${TALROLIA_PROSODY_DATA:-/tmp/talrolia-prosody}}
export TALROLIA_XMPP_PORT=${TALROLIA_XMPP_PORT:-5222}
export TALROLIA_PROSODY_USER=$(id -un) TALROLIA_PROSODY_GROUP=$(id -gn)
CFG="$DIR/prosody.cfg.lua"
mkdir -p "$TALROLIA_PROSODY_DATA"

# account:password@host
ACCOUNTS="beevoip:beevoip@pbx.local mario:mario@pbx.local luigi:luigi@pbx.local supervisore:supervisore@pbx.local operatore:operatore@pbx.example"

# shared roster group: every pbx.local user sees the others
{
  echo "[Talrolia]"
  for a in $ACCOUNTS; do
    case $a in *@pbx.local) echo "${a%%:*}@pbx.local";; esac
  done
} > "$TALROLIA_PROSODY_DATA/groups.txt"

for a in $ACCOUNTS; do
  user=${a%%:*}; rest=${a#*:}; pass=${rest%@*}; host=${a##*@}
  prosodyctl --config "$CFG" register "$user" "$host" "$pass" >/dev/null 2>&1 \
    || echo "prosodyctl register $user@$host failed" >&2
done

prosody --config "$CFG" > "$TALROLIA_PROSODY_DATA/console.log" 2>&1 &
echo $! > "$TALROLIA_PROSODY_DATA/prosody.pid"

# wait until the c2s port answers
for i in $(seq 1 50); do
  if (exec 3<>/dev/tcp/127.0.0.1/$TALROLIA_XMPP_PORT) 2>/dev/null; then
    echo "prosody up on 127.0.0.1:$TALROLIA_XMPP_PORT (data $TALROLIA_PROSODY_DATA, pid $(cat "$TALROLIA_PROSODY_DATA/prosody.pid"))"
    exit 0
  fi
  sleep 0.2
done
echo "prosody did not start, see $TALROLIA_PROSODY_DATA/console.log" >&2
cat "$TALROLIA_PROSODY_DATA/console.log" >&2
exit 1
