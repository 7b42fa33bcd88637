#!/usr/bin/env bash
# Starts the backend idempotently: PostgreSQL 15 (own data directory, 127.0.0.1:5433),
# Parse Server (127.0.0.1:1337/parse, with the update host's stand-in at /version.json) and the
# translation stand-in (127.0.0.1:1338).
# Installs what is missing first. Running it again while all runs is harmless.
set -euo pipefail
cd "$(dirname "$0")"
SERVER=$(pwd)
RUN=$SERVER/run
PGBIN=/usr/lib/postgresql/15/bin
PGDATA=$RUN/pg
SOCK=$RUN/pgsock
PORT=5433
HEALTH=http://127.0.0.1:1337/parse/health
TRANS='http://127.0.0.1:1338/api/trans/vip/translate?q=ok&from=auto&to=en'

# PostgreSQL refuses to run as root: run its tools as the postgres user then.
as_pg() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }
own_pg() { if [ "$(id -u)" = 0 ]; then chown postgres: "$@"; fi; }

if [ ! -x $PGBIN/initdb ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql-15 >/dev/null
fi
[ -d node_modules ] || npm ci --no-audit --no-fund

mkdir -p "$RUN" "$SOCK"
touch "$RUN/pg.log"
own_pg "$SOCK" "$RUN/pg.log"
if [ ! -f "$PGDATA/PG_VERSION" ]; then
    mkdir -p "$PGDATA"
    chmod 700 "$PGDATA"
    own_pg "$PGDATA"
    as_pg $PGBIN/initdb -D "$PGDATA" -U postgres -E UTF8 --locale=C.UTF-8 \
        --auth-local=peer --auth-host=scram-sha-256 >"$RUN/initdb.log"
    printf "listen_addresses = '127.0.0.1'\nport = %s\nunix_socket_directories = '%s'\n" \
        $PORT "$SOCK" >>"$PGDATA/postgresql.conf"
fi
if ! as_pg $PGBIN/pg_ctl -D "$PGDATA" status >/dev/null 2>&1; then
    as_pg $PGBIN/pg_ctl -D "$PGDATA" -l "$RUN/pg.log" -w -t 60 start >/dev/null
fi
psql_pg() { as_pg $PGBIN/psql -h "$SOCK" -p $PORT -U postgres -d postgres -v ON_ERROR_STOP=1 -qtAc "$1"; }
[ -n "$(psql_pg "SELECT 1 FROM pg_roles WHERE rolname = 'chuangxing'")" ] ||
    psql_pg "CREATE ROLE chuangxing LOGIN PASSWORD 'chuangxing'"
[ -n "$(psql_pg "SELECT 1 FROM pg_database WHERE datname = 'chuangxing'")" ] ||
    psql_pg "CREATE DATABASE chuangxing OWNER chuangxing"

# start_bg NAME URL SCRIPT: start SCRIPT with node unless URL answers or its pid still lives.
start_bg() {
    local pidfile=$RUN/$1.pid
    curl -fsS "$2" >/dev/null 2>&1 && return 0
    [ -f "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null && return 0
    setsid node "$3" >>"$RUN/$1.log" 2>&1 </dev/null &
    echo $! >"$pidfile"
}
start_bg parse "$HEALTH" "$SERVER/index.js"
start_bg translate "$TRANS" "$SERVER/../stubs/translate-server.js"

for _ in $(seq 60); do
    if curl -fsS "$HEALTH" 2>/dev/null | grep -q '"status":"ok"' && curl -fsS "$TRANS" >/dev/null 2>&1; then
        echo "backend up: $HEALTH, translation stand-in on 127.0.0.1:1338"
        exit 0
    fi
    sleep 1
done
echo "backend did not come up in 60 s" >&2
for f in parse translate pg; do
    [ -f "$RUN/$f.log" ] && { echo "--- $RUN/$f.log" >&2; tail -n 30 "$RUN/$f.log" >&2; }
done
exit 1
