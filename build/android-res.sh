#!/usr/bin/env bash
# Does here what the Android build would: puts the AARs' classes in target/classes, makes R for the
# app and for each AAR with Debian's aapt, and writes the resource package and the
# test_config.properties that Robolectric reads. Called by the pom at generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=(-S src/main/res)
pkgs=()
for a in $t/aars/*.aar; do
  d=${a%.aar}
  if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"; fi
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $t/classes; fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    # src/main/java/androidx/cardview/R.java is the project's own
    if [ "$p" != androidx.cardview ]; then pkgs+=("$p"); fi
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.ixmedor.trackdelivery
PROPS
# OpenCV's native library for this machine, under the name OpenCVLoader.initDebug() loads (opencv_java4)
case $(uname -m) in aarch64|arm64) arq=ARMv8;; *) arq=x86_64;; esac
mkdir -p $t/native
cp -pu $t/opencv/nu/pattern/opencv/linux/$arq/libopencv_java490.so $t/native/libopencv_java4.so
