#!/usr/bin/env bash
# Stand-in for MySQL: Debian's MariaDB server (package mariadb-server), run on 127.0.0.1 only.
# Installs it when mariadbd is missing, starts it on a throwaway data dir under target/,
# creates a database and a user with a password, hands them on as DB_HOST, DB_PORT, DB_NAME,
# DB_USER and DB_PASSWORD, runs the command it is given, and stops the server afterwards.
# Use: bash scripts/with-mariadb.sh COMMAND [ARGS...]
set -euo pipefail
cd "$(dirname "$0")/.."
export PATH="$PATH:/usr/sbin:/usr/bin"

if ! command -v mariadbd >/dev/null; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi

export DB_HOST=127.0.0.1
export DB_PORT="${DB_PORT:-33306}"
export DB_NAME="${DB_NAME:-backend}"
export DB_USER="${DB_USER:-backend}"
export DB_PASSWORD="${DB_PASSWORD:-backend-pw}"

datos="$PWD/target/mariadb"
rm -rf "$datos"
mkdir -p "$datos"
mariadb-install-db --no-defaults --datadir="$datos" --user="$(id -un)" \
    --auth-root-authentication-method=normal >"$datos.log" 2>&1
mariadbd --no-defaults --datadir="$datos" --user="$(id -un)" --bind-address=127.0.0.1 \
    --port="$DB_PORT" --socket="$datos/mariadb.sock" --pid-file="$datos/mariadb.pid" \
    >>"$datos.log" 2>&1 &
servidor=$!
trap 'kill "$servidor" 2>/dev/null; wait "$servidor" 2>/dev/null || true' EXIT

for _ in $(seq 1 60); do
    mariadb-admin --no-defaults --socket="$datos/mariadb.sock" -uroot ping >/dev/null 2>&1 && break
    kill -0 "$servidor" 2>/dev/null || { cat "$datos.log"; exit 1; }
    sleep 1
done

# the user for 'localhost' too: a fresh data dir's anonymous users shadow 'user'@'%' from this machine
mariadb --no-defaults --socket="$datos/mariadb.sock" -uroot <<SQL
CREATE DATABASE \`$DB_NAME\`;
CREATE USER '$DB_USER'@'%' IDENTIFIED BY '$DB_PASSWORD';
CREATE USER '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
GRANT ALL ON \`$DB_NAME\`.* TO '$DB_USER'@'%';
GRANT ALL ON \`$DB_NAME\`.* TO '$DB_USER'@'localhost';
SQL

"$@"
