#!/bin/bash
# Unpacks the support-library AARs onto the class path and makes R (and the resources Robolectric reads) with aapt.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar-x $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
RES=() PKGS=()
for aar in $T/aar/*.aar; do
  n=$(basename "$aar" .aar); d=$T/aar-x/$n
  if [ ! -d "$d" ]; then mkdir -p "$d" && unzip -qo "$aar" -d "$d"; fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
PKGS+=(com.lorrelio.manly_pro)
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "$EXTRA" -F $T/resources.ap_
ABS=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$ABS/$T/resources.ap_
android_merged_manifest=$ABS/src/main/AndroidManifest.xml
android_merged_assets=$ABS/src/main/assets
android_custom_package=com.alphatech.ManlyAndroid
P
