#!/usr/bin/env bash
# Lays out what the compilers see in $1/src: links to every file of src/main/java (less the patterns of
# build/excluded.txt, unless PICEA_INCLUDE names them; never the
# checked-in R.java files), of stubs/src/main/java, and the R classes in $2/r; in $1/test-src the tests of
# src/test/java whose paths the same patterns leave in.
# Also writes $1/test-config/com/android/tools/test_config.properties for Robolectric from the resources in $2.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
gen=$1 res=$2
rm -rf "$gen/src" "$gen/test-src"; mkdir -p "$gen/src" "$gen/test-src"
python3 - "$root" "$gen" <<'PY'
import fnmatch, os, sys
root, gen = sys.argv[1], sys.argv[2]
def pats(text):
    return [l.strip() for l in text.splitlines() if l.strip() and not l.strip().startswith('#')]
excluded = pats(open(os.path.join(root, 'build/excluded.txt')).read())
included = os.environ.get('PICEA_INCLUDE', '').split()
def match(rel, ps):
    return any(fnmatch.fnmatchcase(rel, p) or (p.endswith('/**') and rel.startswith(p[:-2])) for p in ps)
for base, dst in (('src/main/java', 'src'), ('stubs/src/main/java', 'src'), ('src/test/java', 'test-src')):
    top = os.path.join(root, base)
    for d, _, files in os.walk(top):
        for f in files:
            if not f.endswith(('.java', '.kt')):
                continue
            rel = os.path.relpath(os.path.join(d, f), top)
            if base != 'stubs/src/main/java' and (f == 'R.java' or match(rel, excluded) and not match(rel, included)):
                continue
            out = os.path.join(gen, dst, rel)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            os.symlink(os.path.join(d, f), out)
PY
if [ -d "$res/r" ]; then cp -r --remove-destination "$res/r/." "$gen/src/"; fi
mkdir -p "$gen/test-config/com/android/tools"
cat > "$gen/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$res/resources.ap_
android_merged_manifest=$res/AndroidManifest.xml
android_merged_assets=$res/assets
android_custom_package=com.syneto.piceaconnector
PROPS
