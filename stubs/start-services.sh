#!/bin/bash
# Starts the real servers the tests and tries need on this machine: MariaDB (with the user the tests and the
# README use, talrolia/talrolia on 127.0.0.1), Prosody (stubs/prosody) and a web server for stubs/www on port 80.
# Run as root; safe to run twice.
cd "$(dirname "$0")/.."
if ! mysqladmin ping >/dev/null 2>&1; then
  (service mariadb start || service mysql start) >/dev/null
fi
mysql -e "CREATE USER IF NOT EXISTS 'talrolia'@'localhost' IDENTIFIED BY 'talrolia';
CREATE USER IF NOT EXISTS 'talrolia'@'127.0.0.1' IDENTIFIED BY 'talrolia';
GRANT ALL ON *.* TO 'talrolia'@'localhost' WITH GRANT OPTION;
GRANT ALL ON *.* TO 'talrolia'@'127.0.0.1' WITH GRANT OPTION;
FLUSH PRIVILEGES;"
bash stubs/prosody/start.sh
# the PBX's web server, for the company logo the client lists at http://<ipasterisk>/logo/ (stubs/www/logo)
if ! (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null; then
  (cd stubs/www && exec python3 -m http.server 80 >/dev/null 2>&1 &)
fi
