#!/usr/bin/env bash
# The start command: builds the app and starts it under Robolectric (its host here): the Application of the manifest
# and the launcher MainActivity, with the server stand-ins of stubs/server running on this machine. It prints what the
# screen shows and saves a PNG of it.   Usage: build/start.sh [png-file]   (default: start.png; env PICEA_OUT: the
# build's output folder, default target)
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
png=$(realpath -m "${1:-start.png}")
rm -f "$png" "$png.txt"
cd "$root"
log=$(mktemp)
mvn -B -q -Dpicea.out="${PICEA_OUT:-target}" test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dpicea.start.png="$png" >"$log" 2>&1 || {
  cat "$log"; exit 1; }
rm -f "$log"
cat "$png.txt"
echo "Screen picture: $png"
