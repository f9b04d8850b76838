#!/bin/bash
# Makes every R class with Debian's aapt from src/main/res, src/main/assets and the AARs' res/,
# unpacks the AARs' classes into target/classes, and writes Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")/.."
T=target; mkdir -p $T/generated-sources/r $T/classes src/main/assets
S=(); P=()
for a in $T/aar/*.aar; do
  d=${a%.aar}; [ -d $d ] || unzip -qo $a -d $d
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -qo ../../$d/classes.jar -x 'META-INF/*' || [ $? -eq 11 ])
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then
    S+=(-S $d/res); P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
  fi
done
PKG=com.drabedex.android.songsbedtimestory
OWN=com.drabedex.module.common:com.drabedex.module.like:com.drabedex.module.main:com.drabedex.module.me:com.drabedex.module.music:com.drabedex.module.video
extra=$(IFS=:; echo "${P[*]}"):$OWN
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" "$PKG" > $T/test-classes/com/android/tools/test_config.properties
