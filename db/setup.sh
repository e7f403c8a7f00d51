#!/usr/bin/env bash
# Installs Debian's mariadb-server when missing, starts it, and creates the database `data`,
# a user that JDBC can use over TCP on localhost, and the table of document.sql.
# The user and password come from JSV_DB_USER and JSV_DB_PASSWORD (default jsv / jsv).
set -euo pipefail
cd "$(dirname "$0")/.."
user=${JSV_DB_USER:-jsv}
password=${JSV_DB_PASSWORD:-jsv}
if ! command -v mariadbd >/dev/null 2>&1 && [ ! -x /usr/sbin/mariadbd ]; then
	apt-get update -q
	DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
	service mariadb start
fi
mariadb <<SQL
CREATE DATABASE IF NOT EXISTS data CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS '$user'@'localhost' IDENTIFIED BY '$password';
CREATE USER IF NOT EXISTS '$user'@'127.0.0.1' IDENTIFIED BY '$password';
GRANT ALL ON data.* TO '$user'@'localhost';
GRANT ALL ON data.* TO '$user'@'127.0.0.1';
SQL
mariadb data < src/main/resources/document.sql
