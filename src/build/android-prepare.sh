#!/usr/bin/env bash
# Called by maven-antrun-plugin in generate-sources (see pom.xml).
# 1. unpacks the AARs copied by maven-dependency-plugin to target/aar-files/{main,all};
# 2. puts each AAR's classes.jar (and libs/*.jar) on the class path by unzipping it into
#    target/classes (compile-scope AARs) or target/test-classes (the rest, e.g. androidx.test:monitor);
# 3. links src/main/res plus every AAR's res/ with aapt (v1) against the framework-res.apk,
#    writing R.java for the app package and each AAR package, and a resource APK;
# 4. writes com/android/tools/test_config.properties, which tells Robolectric where they are.
set -euo pipefail
: "${BASEDIR:?}" "${BUILD_DIR:?}"
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
GEN="$BUILD_DIR/generated-sources/aapt"
APK="$BUILD_DIR/resources.ap_"

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

add_jar() { # unzip a jar's classes (not its META-INF) into a class directory
  if zipinfo -1 "$1" | grep -q '^META-INF/'; then
    unzip -q -o "$1" -d "$2" -x 'META-INF/*'
  else
    unzip -q -o "$1" -d "$2"
  fi
}
shopt -s nullglob
rm -rf "$BUILD_DIR/aar"
for f in "$BUILD_DIR"/aar-files/all/*.aar; do
  name=$(basename "$f" .aar)
  if [ -f "$BUILD_DIR/aar-files/main/$name.aar" ]; then kind=main out="$BUILD_DIR/classes"
  else kind=test out="$BUILD_DIR/test-classes"; fi
  d="$BUILD_DIR/aar/$kind/$name"
  mkdir -p "$d" "$out"
  unzip -q -o "$f" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && add_jar "$j" "$out"
  done
done
shopt -u nullglob

# Resource dirs: the app's first (aapt: the first match, left to right, wins), then the AARs'.
res_args=(-S "$BASEDIR/src/main/res")
pkgs=(com.tordevio.sdk.messaging com.tordevio.sdk.scanning)
for d in "$BUILD_DIR"/aar/main/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
asset_args=()
[ -d "$BASEDIR/src/main/assets" ] && asset_args=(-A "$BASEDIR/src/main/assets")

rm -rf "$GEN"; mkdir -p "$GEN"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" \
  --extra-packages "$extra" \
  -J "$GEN" -F "$APK"

cfg="$BUILD_DIR/test-classes/com/android/tools/test_config.properties"
mkdir -p "$(dirname "$cfg")"
cat > "$cfg" <<CFG
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
CFG
