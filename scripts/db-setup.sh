#!/usr/bin/env bash
# Sets up the relationship store's database on this machine: installs PostgreSQL from Debian's
# packages when it is missing, starts it, creates the tpi role when it is missing, (re)creates the
# tpi database and loads the schema.
set -euo pipefail
cd "$(dirname "$0")/.."

if ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi
read -r version cluster _ status _ < <(pg_lsclusters -h | head -n 1)
if [ "$status" != "online" ]; then
    pg_ctlcluster "$version" "$cluster" start
fi

as_postgres() { runuser -u postgres -- "$@"; }
if [ "$(as_postgres psql -tAc "SELECT 1 FROM pg_roles WHERE rolname = 'tpi'")" != "1" ]; then
    as_postgres psql -c "CREATE ROLE tpi LOGIN PASSWORD 'tpi'"
fi
as_postgres psql -c "DROP DATABASE IF EXISTS tpi"
as_postgres psql -c "CREATE DATABASE tpi OWNER tpi"
PGPASSWORD=tpi psql -h localhost -U tpi -d tpi -v ON_ERROR_STOP=1 -q -f src/main/resources/rdb-schema.sql
echo "tpi database ready"
