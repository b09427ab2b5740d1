#!/bin/bash
# Puts the test AARs' classes on the test class path and tells Robolectric where the resources are.
set -e
cd "$(dirname "$0")/.."
for a in target/aar/test/*/*.aar; do
  d=target/aar/unpacked-test/$(basename "$a" .aar)
  mkdir -p "$d"
  unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -x 'META-INF/*' -d target/test-classes; fi
done
mkdir -p target/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.solmero.wing\n' \
  "$PWD/target/app-resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
  > target/test-classes/com/android/tools/test_config.properties
