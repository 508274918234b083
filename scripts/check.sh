#!/bin/bash
# Developer check: compiles the whole tree into a private folder (default /tmp/check-$USER-$$) without touching target/,
# so several people can check at once. Usage: scripts/check.sh [OUTDIR] ; errors go to OUTDIR/errors.txt
set -e
cd "$(dirname "$0")/.."
OUT=${1:-/tmp/check-$$}
rm -rf "$OUT"; mkdir -p "$OUT/r" "$OUT/classes"
[ -d target/aar-x ] || mvn -q -B generate-sources >/dev/null
[ -f target/cp.txt ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
RES=() PKGS=()
for d in target/aar-x/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
PKGS+=(com.lorrelio.manly_pro)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$OUT/r" --extra-packages "$(IFS=:; echo "${PKGS[*]}")" 2>&1 | grep -v '^$' || true
CP=$(tr ':' '\n' < target/cp.txt | grep -v '\.aar$' | tr '\n' ':')$(ls target/aar-x/*/classes.jar | tr '\n' ':')
find src/main/java stubs "$OUT/r" -name '*.java' 2>/dev/null | grep -v -e '/com/uxcam/' -e '/com/squareup/picasso/' -e '/utils/firebase/' > "$OUT/files.txt"
javac -nowarn -encoding UTF-8 -source 8 -target 8 -Xmaxerrs 100000 -XDshould-stop.ifError=FLOW -cp "$CP" -d "$OUT/classes" @"$OUT/files.txt" > "$OUT/errors.txt" 2>&1 || true
echo "errors: $(grep -c ': error:' "$OUT/errors.txt") (details in $OUT/errors.txt)"
