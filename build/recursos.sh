#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs and the apklib that Maven copied to
# target/aar, puts their classes on the class path, and links the app's resources with those of the
# libraries through Debian's aapt: R for the app and each library package, and the resource apk that
# Robolectric loads through test_config.properties.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
res=() paquetes=()
cd "$target/aar"
for f in *.aar *.apklib test/*.aar; do
  d=${f%.*}
  rm -rf "$d" && unzip -qo "$f" -d "$d"
  clases=$target/classes
  [[ $f == test/* ]] && clases=$target/test-classes
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$clases"; fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt reads an id only in its long form
    sed -i 's/<id name=/<item type="id" name=/' "$d"/res/values/*.xml
    res+=(-S "$d/res")
    paquetes+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -I "$framework" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" --extra-packages "$(IFS=:; echo "${paquetes[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.bratevio.matarobus
PROPS
