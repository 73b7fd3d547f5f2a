#!/usr/bin/env bash
# One build's resources (usage: aapt.sh SRC_ROOT OUT_DIR), run by the app pom at generate-sources.
# Debian's aapt over SRC_ROOT/src/main/res + each prepared AAR res dir writes OUT/resources.ap_ and
# R.java (OUT/generated-sources/r) for the app; OverlayGuideActivity's package,
# com.calldorado.optin, gets a copy of it; each AAR package gets an R of its own R.txt names with
# the app's final ids. These are compiled here into OUT/classes (as sources they would slow kapt
# and kotlinc a lot).
# Robolectric's test_config.properties (in OUT/test-classes) points at these.
set -euo pipefail
src=$1/src/main out=$2 a=$(dirname "$0")/aar/target
r=$out/generated-sources/r && rm -rf "$r" && mkdir -p "$r" "$out/classes" "$out/test-classes/com/android/tools"
m=$src/AndroidManifest.xml
app=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)
res=() && [ -d "$src/res" ] && res=(-S "$src/res")
[ -d "$src/assets" ] && res+=(-A "$src/assets")
while read -r d; do res+=(-S "$d"); done < "$a/res.txt"
aapt package -f -m --auto-add-overlay -M "$m" "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$r" -F "$out/resources.ap_" --output-text-symbols "$out"
p=com.calldorado.optin && mkdir -p "$r/${p//.//}" && sed "s/^package $app;/package $p;/" "$r/${app//.//}/R.java" > "$r/${p//.//}/R.java"
for p in $(cut -d' ' -f1 "$a/rtxt.txt" | sort -u); do
  mkdir -p "$r/${p//.//}" && awk -v p="$p" -f - "$out/R.txt" <(grep "^$p " "$a/rtxt.txt" | cut -d' ' -f2 | xargs cat | sort -s -u -k2,3) \
    > "$r/${p//.//}/R.java" <<'EOF'
BEGIN { print "package " p ";\npublic final class R {" }
NR == FNR { v[$2 " " $3] = $0; next }
($2 " " $3) in v {
  t = v[$2 " " $3]; split(t, f, " "); sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", t)
  if ($2 != c) { if (c) print "}"; c = $2; print "public static final class " c " {" }
  print "public static final " f[1] " " $3 " = " t ";"
}
END { if (c) print "}"; print "}" }
EOF
done
javac -nowarn --release 17 -d "$out/classes" $(find "$r" -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' "$m" "$out/resources.ap_" "$app" \
  > "$out/test-classes/com/android/tools/test_config.properties"
