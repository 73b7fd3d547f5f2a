#!/usr/bin/env bash
# Fetches the AARs of aars.txt (each by itself: AndroidX poms name AARs as jars) and unpacks them
# into what every build reads (and never writes):
#   target/classes.jar   all AAR classes (+ libs/*.jar) in one jar, a system dependency
#   target/res.txt       each AAR's res dir, fixed for Debian's aapt (Android 10 framework)
#   target/rtxt.txt      "package R.txt" of every AAR with a non-empty R.txt (its R class)
set -euo pipefail
cd "$(dirname "$0")" && mkdir -p target && cd target
rm -rf aars x classes.jar && mkdir -p x/classes
cat > fetch.xml <<EOF
<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>fetch</artifactId><version>1</version>
<packaging>pom</packaging><build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId><version>3.8.1</version>
<configuration><outputDirectory>aars</outputDirectory><artifactItems>
$(sed -E 's#(.*):(.*):(.*)#<i><groupId>\1</groupId><artifactId>\2</artifactId><version>\3</version><type>aar</type></i>#' ../aars.txt)
</artifactItems></configuration></plugin></plugins></build></project>
EOF
mvn -B -q -ntp -f fetch.xml dependency:copy
: > res.tmp && : > rtxt.tmp
for a in aars/*.aar; do
  d=x/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d x/classes
  done
  [ -s "$d/R.txt" ] && echo "$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1) $PWD/$d/R.txt" >> rtxt.tmp
  [ -d "$d/res" ] || continue
  rm -rf "$d"/res/values-v31   # core-splashscreen: API 31 attributes
  find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id( +name="[^"]*") */>#<item type="id"\1/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
    -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
  find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  echo "$PWD/$d/res" >> res.tmp
done
mv rtxt.tmp rtxt.txt && mv res.tmp res.txt
rm -f x/classes/META-INF/{MANIFEST.MF,*.SF,*.RSA,*.DSA} x/classes/module-info.class
(cd x/classes && zip -qr ../../classes.tmp .)
mv classes.tmp classes.jar
