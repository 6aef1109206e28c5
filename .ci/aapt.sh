#!/bin/sh
# Unpacks the AARs that Maven copied (their classes onto the class path, their res for aapt),
# then makes R and the resource package with aapt, and Robolectric's test_config.properties.
set -e
target="$1"; framework="$2"; base="$(cd "$(dirname "$0")/.." && pwd)"
unpack() { # folder of AARs, classes folder
  [ -d "$1" ] || return 0
  mkdir -p "$2"
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    d="${a%.aar}"; rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$2" -x 'META-INF/*'
  done
  return 0
}
unpack "$target/aar" "$target/classes"
unpack "$target/test-aar" "$target/test-classes"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" \
  -S "$target/aar/com.android.support.appcompat-v7/res" \
  -S "$target/aar/com.android.support.coordinatorlayout/res" \
  -S "$target/aar/com.android.support.support-compat/res" \
  -I "$framework" -J "$target/generated-sources/r" \
  --extra-packages android.support.v7.appcompat:android.support.coordinatorlayout:android.support.compat:com.sobot.library \
  -F "$target/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.prilalix.shanghuban
PROPS
