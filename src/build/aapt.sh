#!/usr/bin/env bash
# Packages the manifest and res/ into the resource apk that Robolectric reads, and checks that the
# R classes aapt makes from them are the tracked R.java files, comments and blank lines aside.
# Usage: aapt.sh PROJECT_DIR OUTPUT_DIR FRAMEWORK_RES_APK
set -euo pipefail
base="$1"; out="$2"; framework="$3"
rm -rf "$out/r"; mkdir -p "$out/r"
aapt package -f -m -J "$out/r" -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
    -I "$framework" -F "$out/resources.ap_" --extra-packages com.belsanex.arcore
code() { perl -0pe 's{/\*.*?\*/}{}gs; s{//[^\n]*}{}g' "$1" | sed 's/[[:space:]]*$//' | grep -v '^$'; }
for pkg in com/belsanex/abertis/bcn com/belsanex/arcore; do
    if ! diff <(code "$base/src/main/java/$pkg/R.java") <(code "$out/r/$pkg/R.java"); then
        echo "aapt.sh: the resources give another $pkg/R.java than the tracked one" >&2
        exit 1
    fi
done
