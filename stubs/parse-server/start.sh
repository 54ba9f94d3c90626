#!/usr/bin/env bash
# The app's Parse backend on this machine: the real parse-server (npm) on a PostgreSQL cluster
# (Debian), at http://127.0.0.1:1337/parse/ with the application id and client key of
# src/main/res/values/strings.xml. It creates the "Number" class, then keeps ROWS rows whose
# "string" is "downloadParse" (the app prompts for an update only when there is exactly one).
# Usage: stubs/parse-server/start.sh [ROWS]   (ROWS: default 1; run again to change it)
# Stop: stubs/parse-server/start.sh stop
set -euo pipefail
cd "$(dirname "$0")"
APP_ID=taiwanmrt
CLIENT_KEY=taiwanmrt-client-key
MASTER_KEY=taiwanmrt-master-key
SERVER=http://127.0.0.1:1337/parse
PG_PORT=54329
DATA=${PARSE_DATA:-/tmp/taiwanmrt-parse}

if ! ls /usr/lib/postgresql/*/bin/initdb >/dev/null 2>&1; then
    apt-get update && apt-get install -y postgresql
fi
PG_BIN=$(dirname "$(ls /usr/lib/postgresql/*/bin/initdb | tail -1)")
as_postgres() { su postgres -s /bin/bash -c "$*"; }

if [ "${1:-}" = stop ]; then
    pkill -f "parse-server --appId $APP_ID" || true
    as_postgres "$PG_BIN/pg_ctl -D $DATA/pg stop" || true
    exit 0
fi
ROWS=${1:-1}

# PostgreSQL on 127.0.0.1:$PG_PORT
if [ ! -d "$DATA/pg" ]; then
    mkdir -p "$DATA" && chown postgres "$DATA"
    as_postgres "$PG_BIN/initdb --auth=trust -U postgres -D $DATA/pg" >/dev/null
fi
if ! as_postgres "$PG_BIN/pg_ctl -D $DATA/pg status" >/dev/null; then
    as_postgres "$PG_BIN/pg_ctl -D $DATA/pg -o '-h 127.0.0.1 -p $PG_PORT -k $DATA' -l $DATA/pg.log -w start" >/dev/null
fi
psql="psql -h 127.0.0.1 -p $PG_PORT -U postgres -tA"
[ "$($psql -c "SELECT 1 FROM pg_database WHERE datname = 'parse'")" = 1 ] || $psql -c "CREATE DATABASE parse" >/dev/null

# parse-server on 127.0.0.1:1337
[ -x node_modules/.bin/parse-server ] || npm install --no-audit --no-fund
if ! curl -sf "$SERVER/health" >/dev/null; then
    nohup node_modules/.bin/parse-server --appId "$APP_ID" --clientKey "$CLIENT_KEY" --masterKey "$MASTER_KEY" \
        --databaseURI "postgres://postgres@127.0.0.1:$PG_PORT/parse" --serverURL "$SERVER" \
        --host 127.0.0.1 --port 1337 > "$DATA/parse-server.log" 2>&1 &
    for _ in $(seq 120); do curl -sf "$SERVER/health" >/dev/null && break; sleep 1; done
    curl -sf "$SERVER/health" >/dev/null || { cat "$DATA/parse-server.log"; exit 1; }
fi

# the "Number" class (a client key may not create it), then ROWS rows
master=(-H "X-Parse-Application-Id: $APP_ID" -H "X-Parse-Master-Key: $MASTER_KEY" -H "Content-Type: application/json")
curl -s "${master[@]}" -X POST -d '{"className":"Number","fields":{"string":{"type":"String"}}}' \
    "$SERVER/schemas/Number" >/dev/null
ids=$(curl -s "${master[@]}" -G --data-urlencode 'where={"string":"downloadParse"}' "$SERVER/classes/Number" \
    | node -e 'let s="";process.stdin.on("data",d=>s+=d).on("end",()=>JSON.parse(s).results.forEach(r=>console.log(r.objectId)))')
for id in $ids; do
    curl -s "${master[@]}" -X DELETE "$SERVER/classes/Number/$id" >/dev/null
done
for _ in $(seq "$ROWS"); do
    curl -s "${master[@]}" -X POST -d '{"string":"downloadParse"}' "$SERVER/classes/Number" >/dev/null
done
echo "Parse backend at $SERVER/ with $ROWS \"Number\" row(s) string = downloadParse"
