#!/usr/bin/env bash
# The resource step: Debian's aapt over src/main/res and the res/ of every AAR that pom-libs.xml unpacked.
#   build/resources.sh <libs-out> <res-out>
# Writes <res-out>/r (R.java of the app, the other com.syneto packages and every AAR package),
# <res-out>/resources.ap_, <res-out>/AndroidManifest.xml and <res-out>/assets.
# aapt 10 knows neither aapt2's syntax in the AARs' res nor the framework resources newer than API 29, so the AARs'
# res is first rewritten into <res-out>/work/aar-res and a small include APK (<res-out>/work/framework-delta.apk)
# declares the newer framework resources at their real ids (build/framework-delta.txt).
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
libs=$1 out=$2
work=$out/work
framework=/usr/share/android-framework-res/framework-res.apk
app_package=com.syneto.piceaconnector
own_packages="com.syneto.helpermodule com.syneto.datacontainers com.syneto.pbkuikit com.syneto.mmrservice
  com.syneto.gradingservice com.syneto.licenseservice com.syneto.tradeinservice com.syneto.verifyservice
  com.syneto.reportingservice com.syneto.diagnosticsservice com.syneto.piceamobilesdk"

rm -rf "$work" "$out/r" "$out/assets" "$out/resources.ap_"
mkdir -p "$work/aar-res" "$work/delta/res/values" "$out/r" "$out/assets"

# 1. The AARs' res, rewritten for aapt 10.
for res in "$libs"/aar-res/*/res; do
  [ -d "$res" ] || continue
  cp -r "$res" "$work/aar-res/$(basename "$(dirname "$res")")"
done
python3 - "$work/aar-res" <<'PY'
import os, re, sys
top = sys.argv[1]
# material's <macro name="m3_x">value</macro>: aapt 10 has no macros, so each @macro/m3_x use takes the value.
macros = {}
for d, _, files in os.walk(top):
    for f in files:
        if f.endswith('.xml') and '/values' in d:
            for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(os.path.join(d, f)).read()):
                macros[name] = value
for d, _, files in os.walk(top):
    for f in files:
        if not f.endswith('.xml'):
            continue
        path = os.path.join(d, f)
        text = old = open(path, encoding='utf-8').read()
        folder = os.path.basename(d)
        if folder.startswith('values'):
            # <id name="x"/> -> <item type="id" name="x"/>
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
            # a redeclared framework attr takes no format
            text = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:)', r'<attr \1', text)
            text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
            # percentage dimens: <dimen name="x">50%</dimen> -> <item type="dimen" ...>
            text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
            text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
        text = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], text)
        if folder.startswith('layout'):
            text = text.replace('"@id/', '"@+id/')
        if text != old:
            open(path, 'w', encoding='utf-8').write(text)
PY

# 2. The include APK with the framework resources of android-all 15 that API 29 lacks, at their real ids.
python3 - "$root/build/framework-delta.txt" "$work/delta" <<'PY'
import sys
entries = [l.split() for l in open(sys.argv[1]) if l.strip() and not l.startswith('#')]
body = {'attr': '<attr name="{n}"/>', 'color': '<color name="{n}">#00000000</color>',
        'string': '<string name="{n}">{n}</string>', 'id': '<item type="id" name="{n}"/>',
        'bool': '<bool name="{n}">false</bool>', 'dimen': '<dimen name="{n}">0dp</dimen>',
        'array': '<string-array name="{n}"/>', 'drawable': '<drawable name="{n}">#00000000</drawable>'}
formats = {'lStar': 'float'}  # the one new attr that the AARs use (core's and material's color state lists)
lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
for t, n, i in entries:
    line = body[t].format(n=n)
    if t == 'attr' and n in formats:
        line = line.replace('/>', f' format="{formats[n]}"/>')
    lines += ['  ' + line, f'  <public type="{t}" name="{n}" id="{i}"/>']
open(sys.argv[2] + '/res/values/framework-delta.xml', 'w').write('\n'.join(lines + ['</resources>', '']))
open(sys.argv[2] + '/AndroidManifest.xml', 'w').write(
    '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
PY
aapt package -f -x -M "$work/delta/AndroidManifest.xml" -S "$work/delta/res" -I "$framework" \
  -F "$work/framework-delta.apk" 2>&1 | { grep -v 'ResourceType W' || true; }

# 3. The app's resources with every AAR's, and the R classes of all packages.
packages=$(cat "$libs/aar-packages.txt" 2>/dev/null; echo $own_packages)
res_args=()
[ -d "$root/src/main/res" ] && res_args+=(-S "$root/src/main/res")
for res in "$work"/aar-res/*; do res_args+=(-S "$res"); done
[ -d "$root/src/main/assets" ] && res_args+=(-A "$root/src/main/assets" -0 tflite)
sed 's/\${applicationId}/'"$app_package"'/g' "$root/src/main/AndroidManifest.xml" > "$out/AndroidManifest.xml"
aapt package -f -m -M "$out/AndroidManifest.xml" -I "$framework" -I "$work/framework-delta.apk" \
  "${res_args[@]}" --auto-add-overlay --extra-packages "$(echo $packages | tr ' ' ':')" \
  -J "$out/r" -F "$out/resources.ap_" 2>&1 | { grep -v -e 'ResourceType W' -e 'warning' -e '^    ' || true; }
[ -f "$out/resources.ap_" ] || { echo "resources.sh: aapt failed" >&2; exit 1; }
if [ -d "$root/src/main/assets" ]; then cp -r "$root/src/main/assets/." "$out/assets/"; fi
