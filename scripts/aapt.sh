#!/usr/bin/env bash
# One build's resources (usage: aapt.sh SRC_ROOT OUT_DIR), run by the app pom at generate-sources:
# Debian's aapt over SRC_ROOT/src/main/res + each prepared AAR res dir writes R.java for the app
# and every extra package into OUT/generated-sources/r, compiled here into OUT/classes (as
# sources they would slow kapt and kotlinc a lot), and the resources into OUT/resources.ap_;
# Robolectric's test_config.properties (in OUT/test-classes) points at these.
set -euo pipefail
src=$1/src/main out=$2 a=$(dirname "$0")/aar/target
r=$out/generated-sources/r && rm -rf "$r" && mkdir -p "$r" "$out/classes" "$out/test-classes/com/android/tools"
m=$out/AndroidManifest.xml
# the first commit has no build.gradle: the sdk levels go in here when the manifest has none
grep -q '<uses-sdk' "$src/AndroidManifest.xml" && cp "$src/AndroidManifest.xml" "$m" ||
  sed '0,/<application/s##<uses-sdk android:minSdkVersion="21" android:targetSdkVersion="33"/>\n&#' "$src/AndroidManifest.xml" > "$m"
res=() && [ -d "$src/res" ] && res=(-S "$src/res")
[ -d "$src/assets" ] && res+=(-A "$src/assets")
while read -r d; do res+=(-S "$d"); done < "$a/res.txt"
aapt package -f -m --auto-add-overlay -M "$m" "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$r" -F "$out/resources.ap_" --extra-packages "$(cat "$a/packages.txt")"
javac -nowarn --release 17 -d "$out/classes" $(find "$r" -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' "$m" "$out/resources.ap_" \
  "$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)" > "$out/test-classes/com/android/tools/test_config.properties"
