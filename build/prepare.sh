#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (see pom.xml), from the project root.
# 1. Debian's aapt generates cn.dahe.HeNanTouTiao.R (constant ids) from the manifest and src/main/res,
#    and links the resource package that Robolectric loads (named in test_config.properties).
# 2. Maven puts no AAR on a class path: the jars inside support-v4 (classes.jar and
#    libs/internal_impl-22.2.0.jar) are unpacked into target/classes, as an APK build would pack them,
#    and the classes of androidx.test:monitor (which Robolectric needs) into target/aar/monitor, which
#    surefire adds to the test class path.
set -euo pipefail
repo="$1"
target="${2:-target}"
framework=/usr/share/android-framework-res/framework-res.apk
out="$target/robolectric"
mkdir -p "$target/generated-sources/r" "$out/com/android/tools" "$target/classes" "$target/aar/monitor"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${assets[@]}" -I "$framework" -F "$out/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=cn.dahe.HeNanTouTiao\n' \
  "$PWD/src/main/AndroidManifest.xml" "$(cd "$out" && pwd)/resources.ap_" > "$out/com/android/tools/test_config.properties"

unpack() { # aar, destination, jars inside the aar
  local aar="$1" dest="$2" stamp="$target/aar/$(basename "$1").done"; shift 2
  [ -f "$stamp" ] && [ -d "$dest/android" -o -d "$dest/androidx" ] && return 0
  local tmp="$target/aar/x"
  rm -rf "$tmp" && mkdir -p "$tmp" && tmp=$(cd "$tmp" && pwd)
  (cd "$tmp" && jar xf "$aar" "$@")
  for j in "$@"; do (cd "$dest" && jar xf "$tmp/$j"); done
  rm -rf "$dest/META-INF" && touch "$stamp"
}
unpack "$repo/com/android/support/support-v4/22.2.0/support-v4-22.2.0.aar" "$target/classes" \
  classes.jar libs/internal_impl-22.2.0.jar
unpack "$(ls "$repo"/androidx/test/monitor/*/monitor-*.aar | sort -V | tail -1)" "$target/aar/monitor" classes.jar
