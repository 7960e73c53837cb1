#!/usr/bin/env bash
# Unpacks the AARs that pom-libs.xml copied to $1/aars: every classes.jar (and libs/*.jar) into $1/classes (the
# module's classes), every res/ folder into $1/aar-res/<aar>/res, and the AARs' packages into $1/aar-packages.txt.
set -euo pipefail
out=$1
rm -rf "$out/aar-res" "$out/aar-tmp"; mkdir -p "$out/classes" "$out/aar-res" "$out/aar-tmp"
: > "$out/aar-packages.txt"
for aar in "$out"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  tmp="$out/aar-tmp/$name"; mkdir -p "$tmp"
  unzip -qo "$aar" -d "$tmp"
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -x 'META-INF/*' -d "$out/classes" || [ $? -eq 11 ]; fi
    # Kotlin finds the top-level functions of a library (the -ktx extensions) through its META-INF/*.kotlin_module.
    if [ -f "$jar" ]; then unzip -qo "$jar" 'META-INF/*.kotlin_module' -d "$out/classes" 2>/dev/null || true; fi
  done
  if [ -s "$tmp/R.txt" ]; then
    mkdir -p "$out/aar-res/$name/res" && cp -r "$tmp/res/." "$out/aar-res/$name/res/" 2>/dev/null || true
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1 >> "$out/aar-packages.txt"
  fi
done
rm -rf "$out/aar-tmp"
