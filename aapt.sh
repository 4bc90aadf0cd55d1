#!/usr/bin/env bash
# Makes R and the resource package with Debian's aapt, from the app's res/ and the AARs' res/
# (target/aars, copied by Maven); puts the AARs' classes on the class path and tells Robolectric
# where the app is.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/generated-sources/r $t/classes $t/test-classes/com/android/tools
res=() pkgs=()
for aar in $t/aars/*.aar; do
  d=$t/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d $t/classes; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 knows neither <id name=""/> nor a format on an android: attr in a declare-styleable.
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"\s+(name="android:[^"]*")#<attr \1#g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > $t/test-classes/com/android/tools/test_config.properties <<EOP
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.torrorix.tpms
EOP
