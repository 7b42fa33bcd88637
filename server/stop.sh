#!/usr/bin/env bash
# Stops what start.sh started: Parse Server and the translation stand-in by their pid files,
# PostgreSQL by pg_ctl on its own data directory. Never by process name.
cd "$(dirname "$0")"
RUN=$(pwd)/run
for name in parse translate; do
    pidfile=$RUN/$name.pid
    if [ -f "$pidfile" ]; then
        pid=$(cat "$pidfile")
        if kill "$pid" 2>/dev/null; then
            for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
        fi
        rm -f "$pidfile"
    fi
done
if [ -f "$RUN/pg/postmaster.pid" ]; then
    if [ "$(id -u)" = 0 ]; then
        runuser -u postgres -- /usr/lib/postgresql/15/bin/pg_ctl -D "$RUN/pg" -m fast -w stop >/dev/null
    else
        /usr/lib/postgresql/15/bin/pg_ctl -D "$RUN/pg" -m fast -w stop >/dev/null
    fi
fi
exit 0
