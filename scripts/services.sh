#!/usr/bin/env bash
# Starts what webbace needs on this machine: Redis and PostgreSQL on 127.0.0.1, the dts role and
# databases dts and dts_test (the tests' own; password as in config/jdbc.properties, encrypted
# there), and loads the schema into both.
set -e
cd "$(dirname "$0")/.."
as_root() { if [ "$(id -u)" = 0 ]; then "$@"; else sudo "$@"; fi; }
if ! command -v redis-server >/dev/null; then
	as_root apt-get update -qq && as_root apt-get install -y -qq redis-server >/dev/null
fi
if ! command -v pg_ctlcluster >/dev/null; then
	as_root apt-get update -qq && as_root apt-get install -y -qq postgresql >/dev/null
fi
redis-cli -h 127.0.0.1 ping >/dev/null 2>&1 || redis-server --daemonize yes --bind 127.0.0.1 --port 6379 --save ''
read -r ver cluster status < <(pg_lsclusters -h | awk '{print $1, $2, $4; exit}')
[ "$status" = online ] || as_root pg_ctlcluster "$ver" "$cluster" start
for i in $(seq 30); do pg_isready -q -h 127.0.0.1 && break; sleep 1; done
pgsql() { as_root runuser -u postgres -- psql -qtA "$@"; }
[ "$(pgsql -c "select 1 from pg_roles where rolname='dts'")" = 1 ] || pgsql -c "create role dts login password '<PASSWORD>'"
for db in dts dts_test; do
	[ "$(pgsql -c "select 1 from pg_database where datname='$db'")" = 1 ] || pgsql -c "create database $db owner dts"
	PGPASSWORD='<PASSWORD>' PGOPTIONS='-c client_min_messages=warning' psql -q -h 127.0.0.1 -U dts -d $db -v ON_ERROR_STOP=1 -f src/main/resources/sql/schema.sql
done
