#!/usr/bin/env bash
# Build step (run by maven-antrun at generate-sources): unpacks the AARs onto the class path and
# makes R classes and the binary resources with Debian's aapt, then tells Robolectric where they are.
set -euo pipefail
T=$(cd "$1" && pwd)
ROOT=$(pwd)
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/aar-x" "$T/generated-sources/r"
unpack() { # dir-of-aars dest-classes
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    d="$T/aar-x/$(basename "$a" .aar)"
    if [ ! -d "$d" ]; then
      mkdir -p "$d" && (cd "$d" && unzip -qo "$a")
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -e "$j" ]; then (cd "$2" && unzip -qo "$j" -x 'META-INF/*') || [ $? -eq 11 ]; fi
    done
  done
}
unpack "$T/aar" "$T/classes"
mkdir -p "$T/test-classes"
unpack "$T/aar-test" "$T/test-classes"

RES=(-S "$ROOT/src/main/res")
PKGS="com.mivitra.mapprovider:com.renreren.sdk.v2"
for a in "$T"/aar/*.aar; do
  d="$T/aar-x/$(basename "$a" .aar)"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); fi
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -n "$p" ]; then PKGS="$PKGS:$p"; fi
done
ASSETS=()
[ -d "$ROOT/src/main/assets" ] && ASSETS=(-A "$ROOT/src/main/assets")
rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$ROOT/src/main/AndroidManifest.xml" "${RES[@]}" "${ASSETS[@]}" \
  -I "$FW" -J "$T/generated-sources/r" --extra-packages "$PKGS" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_custom_package=com.mivitra.taxi
P
