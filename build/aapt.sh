#!/bin/bash
# Links the app's res with each AAR's res (Debian's aapt v1), makes R and the resource apk for
# Robolectric, and builds the empty native library. Called by exec-maven-plugin in generate-sources: $1=basedir $2=target dir $3=java.home
set -euo pipefail
BASE=$1; T=$2; JH=$3
FW=/usr/share/android-framework-res/framework-res.apk
APP_PKG=worldvpn.worldvpn.appvpn
EXTRA=net.alrolin.openvpn
rm -rf "$T/aar" "$T/generated-sources/r"; mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/native" "$T/test-classes/com/android/tools"
SARGS=(-S "$BASE/src/main/res")
for f in "$T"/aars/*.aar; do
  n=$(basename "$f" .aar); d="$T/aar/$n"; mkdir -p "$d"
  (cd "$d" && "$JH/bin/jar" xf "$f")
  # AAR classes -> target/classes (on compile + test class path); skip META-INF
  (cd "$T/classes" && "$JH/bin/jar" xf "$d/classes.jar" && rm -rf META-INF)
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); EXTRA="$EXTRA:$p"
  if [ -d "$d/res" ]; then
    # aapt v1 compatibility fixes for aapt2-era AAR resources
    find "$d/res" -path '*/values*/*.xml' -exec perl -pi -e \
      's{<id name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g; s{<attr format="[^"]*" name="(android:[^"]*)"}{<attr name="$1"}g' {} +
    find "$d/res" -path '*/layout*/*.xml' -exec perl -pi -e 's{"\@id/}{"\@+id/}g' {} +
    SARGS+=(-S "$d/res")
  fi
done
for f in "$T"/test-aars/*.aar; do
  mkdir -p "$T/test-aar"; (cd "$T/test-aar" && rm -f classes.jar && "$JH/bin/jar" xf "$f" classes.jar)
  (cd "$T/test-classes" && "$JH/bin/jar" xf "$T/test-aar/classes.jar" && rm -rf META-INF)
done
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
# app res first = highest priority; library res as overlays
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" "${SARGS[@]}" "${ASSETS[@]}" \
  -I "$FW" -J "$T/generated-sources/r" --extra-packages "$EXTRA" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
P
# empty JNI lib for System.loadLibrary("ovpncli")
gcc -shared -fPIC -I"$JH/include" -I"$JH/include/linux" -o "$T/native/libovpncli.so" "$BASE/src/main/c/ovpncli.c"
