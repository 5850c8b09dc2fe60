#!/usr/bin/env bash
# Jetifies the AARs, puts their classes on the class paths, links the resources with aapt
# and writes Robolectric's test_config.properties. Run by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aars-jetified $T/aar $T/aar-classes $T/test-aar $T/generated-sources/r
mkdir -p $T/aars-jetified $T/aar $T/test-aar $T/generated-sources/r $T/classes $T/test-classes $T/assets

args=()
for f in $T/aars/*.aar $T/test-aars/*.aar; do
  [ -e "$f" ] || continue
  args+=("$f" "$T/aars-jetified/$(basename "$(dirname "$f")")-$(basename "$f")")
done
java -cp "$JETIFIER_CP" build/Jetify.java "${args[@]}"

res=() pkgs=()
for f in $T/aars-jetified/*.aar; do
  name=$(basename "$f" .aar)
  case "$name" in test-aars-*) dest=$T/test-aar/$name; classes=$T/test-classes;; *) dest=$T/aar/$name; classes=$T/classes;; esac
  mkdir -p "$dest"
  unzip -q -o "$f" -d "$dest"
  for jar in "$dest"/classes.jar "$dest"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA'
    [ -f "$jar" ] && [ "$classes" = "$T/classes" ] && unzip -q -o "$jar" -d "$T/aar-classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA'
  done
  if [ "$classes" = "$T/classes" ]; then
    [ -d "$dest/res" ] && res+=(-S "$dest/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dest/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ] && pkgs+=("$pkg")
  fi
done
extra=$(IFS=:; echo "cn.obranor.hm:${pkgs[*]}")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${res[@]}" \
  -J $T/generated-sources/r --extra-packages "$extra" \
  -F $T/resources.ap_

rm -f $T/generated-sources/r/cn/obranor/*/Manifest.java

root=$(pwd)
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$root/$T/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/$T/assets
android_custom_package=cn.obranor.app
PROPS
