#!/bin/bash
# Starts the real servers the tests and tries need on this machine: MariaDB (with the user the tests and the
# README use, talrolia/talrolia on 127.0.0.1) and Prosody (stubs/prosody). Run as root; safe to run twice.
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
