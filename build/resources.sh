#!/usr/bin/env bash
# PLACEHOLDER until the resource step lands: makes an empty resource output so the rest of the build runs.
set -euo pipefail
libs=$1 out=$2
mkdir -p "$out/r" "$out/assets"
