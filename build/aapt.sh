#!/bin/bash
# Unpacks the app's AARs: their classes into target/classes, their res/ into aapt, which makes R.
set -e
cd "$(dirname "$0")/.."
mkdir -p target/generated-sources/r target/aar/unpacked
S="-S src/main/res"
P=""
for a in target/aar/main/*/*.aar; do
  d=target/aar/unpacked/$(basename "$a" .aar)
  mkdir -p "$d"
  unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -x 'META-INF/*' -d target/classes; fi
  for j in "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -x 'META-INF/*' -d target/classes; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then S="$S -S $d/res"; fi
  P="$P:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $S -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${P#:}" -J target/generated-sources/r -F target/app-resources.ap_
