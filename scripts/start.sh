#!/usr/bin/env bash
# Starts webbace: PostgreSQL and Redis with the schema loaded, the stand-ins for the OCManager REST
# API (127.0.0.1:18081) and the SOAP log service (127.0.0.1:18082), then the war in Tomcat 9 on
# 127.0.0.1:8080 (another port: PORT=9090). Ctrl-C stops all of them.
set -e
cd "$(dirname "$0")/.."
bash scripts/services.sh
python3 stubs/ocmanager.py stubs/ocmanager-data.json 18081 &
python3 stubs/logservice.py target/logservice.log 18082 &
trap 'kill $(jobs -p) 2>/dev/null' EXIT
mvn -B -DskipTests package cargo:run -Dtomcat.port="${PORT:-8080}"
