#!/bin/sh
# Build step run by Maven in generate-sources (see pom.xml):
# unpacks the support-library AARs, makes the R classes and the resource table with aapt,
# the AIDL interfaces with aidl, the JNI stand-ins of stubs/native with gcc, and the
# Robolectric test configuration.
set -e
T=${1:-target}
mkdir -p $T/classes $T/generated-sources/r $T/generated-sources/aidl $T/native $T/aar-unpacked \
  $T/test-classes/com/android/tools

RES="-S src/main/res"
PKGS="com.evlevan.mvlib"
for aar in $T/aar/*.aar; do
  [ -f "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$T/aar-unpacked/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*' >/dev/null 2>&1 || true
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES="$RES -S $dir/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    PKGS="$PKGS:$pkg"
  fi
done

ASSETS=""
[ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES $ASSETS \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$PKGS"

for f in $(find src/main/aidl/com -name '*.aidl' 2>/dev/null); do
  aidl -Isrc/main/aidl -o$T/generated-sources/aidl "$f"
done

JH=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
for c in $(find stubs/native -name '*.c' 2>/dev/null); do
  gcc -shared -fPIC -I"$JH/include" -I"$JH/include/linux" -o "$T/native/lib$(basename "$c" .c).so" "$c"
done

B=$(pwd)
A=$(cd $T && pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$A/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_custom_package=com.cyrero.music5
P
