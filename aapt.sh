#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars: their classes go to target/classes, their
# resources are linked with src/main/res by Debian's aapt, which writes R for the app and each library.
set -e
cd target
rm -rf aar && mkdir -p aar classes generated-sources/r
res="" pkgs=""
for f in aars/*.aar; do
  n=aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$n"
  [ -f "$n/classes.jar" ] && unzip -qo "$n/classes.jar" -d classes -x 'META-INF/*'
  if [ -n "$(ls -A "$n/res" 2>/dev/null)" ]; then
    # Debian's aapt takes no <id name="x"/>
    grep -rl '<id name=' "$n/res" | xargs -r sed -i 's#<id name=\("[^"]*"\) */>#<item type="id" name=\1/>#g'
    res="$res -S $n/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$n/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ \
  --extra-packages "${pkgs#:}"
