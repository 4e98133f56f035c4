#!/usr/bin/env bash
# Builds webbace and runs all its tests against a local PostgreSQL and Redis (started here).
set -e
cd "$(dirname "$0")/.."
bash scripts/services.sh
mvn -B package
