#!/usr/bin/env bash
# Unpacks target/aars/*.aar into what every build reads (and never writes):
#   target/classes.jar   all AAR classes (+ libs/*.jar) in one jar, a system dependency
#   target/res.txt       each AAR's res dir, fixed for Debian's aapt (Android 10 framework)
#   target/packages.txt  --extra-packages: every AAR package with a non-empty R.txt, + the
#                        R packages the app's code names
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf x classes.jar && mkdir -p x/classes
: > res.tmp
pk=com.calldorado.optin:com.vungle.ads:com.google.firebase.perf
for a in aars/*.aar; do
  d=x/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d x/classes
  done
  [ -s "$d/R.txt" ] && pk=$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -d "$d/res" ] || continue
  rm -rf "$d"/res/values-v31   # core-splashscreen: API 31 attributes
  find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id( +name="[^"]*") */>#<item type="id"\1/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
    -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
  find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  echo "$PWD/$d/res" >> res.tmp
done
echo "$pk" > packages.txt
mv res.tmp res.txt
rm -f x/classes/META-INF/{MANIFEST.MF,*.SF,*.RSA,*.DSA} x/classes/module-info.class
(cd x/classes && zip -qr ../../classes.tmp .)
mv classes.tmp classes.jar
