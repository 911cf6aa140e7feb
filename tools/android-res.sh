#!/bin/sh
# Makes AAR dependencies usable by plain Maven + Robolectric. Run by exec-maven-plugin in the
# generate-sources phase with the project basedir as working directory.
# Usage : sh tools/android-res.sh [MAIN_DIR [TARGET_DIR]]  (defaults: src/main, target)
# Input : target/aars/*.aar  (maven-dependency-plugin copy-dependencies, initialize phase)
#         MAIN_DIR/AndroidManifest.xml, MAIN_DIR/res, optional MAIN_DIR/assets
# Output: target/aar/<name>/                      each AAR unpacked
#         target/classes/**                       classes of every AAR (classes.jar + libs/*.jar)
#         target/generated-sources/aapt/**/R.java R of the app (final ids) and of each library with resources
#         target/app-resources.ap_                compiled manifest + resources (aapt v1)
#         target/test-classes/com/android/tools/test_config.properties  read by Robolectric
set -eu
B=$(pwd)
T=${2:-$B/target}
M=$B/${1:-src/main}
MANIFEST=$M/AndroidManifest.xml
AAPT=${AAPT:-aapt}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v "$AAPT" >/dev/null 2>&1 || { echo "android-res.sh: $AAPT not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FW" ] || { echo "android-res.sh: $FW not found (apt-get install android-framework-res)" >&2; exit 1; }

X=$T/aar
GEN=$T/generated-sources/aapt
rm -rf "$X" "$GEN" "$T/app-resources.ap_"
mkdir -p "$X" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

unz() { # unz ZIP DIR  (unzip is quicker; jar is always there)
  if command -v unzip >/dev/null 2>&1; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

SDIRS="-S $M/res"   # app first: it overrides library resources
PKGS=""
for f in "$T"/aars/*.aar; do
  [ -f "$f" ] || continue
  d=$X/$(basename "$f" .aar)
  mkdir -p "$d"
  unz "$f" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unz "$j" "$T/classes"; fi
  done
  if [ -d "$d/res" ]; then
    SDIRS="$SDIRS -S $d/res"
    # aapt v1 rejects three AAPT2-era forms found in newer AARs; rewrite them (same meaning):
    #   <id name="x"/>                                    -> <item type="id" name="x"/>
    #   <attr format="float" name="android:alpha"/> in a declare-styleable -> no format
    #   layout uses @id/x before the @+id/x that declares it -> @+id/x
    for v in "$d"/res/values*/*.xml; do
      [ -f "$v" ] || continue
      sed -i -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
             -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
             -e 's#\(<attr name="android:[^"]*"\) format="[^"]*"#\1#g' "$v"
    done
    for v in "$d"/res/layout*/*.xml; do
      [ -f "$v" ] || continue
      sed -i -e 's#"@id/#"@+id/#g' "$v"
    done
  fi
  # a library whose R.txt is not empty has an R class its code uses: generate it
  if [ -s "$d/R.txt" ]; then
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
rm -f "$T/classes/META-INF/MANIFEST.MF"

EXTRA=""
if [ -n "$PKGS" ]; then EXTRA="--extra-packages ${PKGS#:}"; fi
ASSETS=""
if [ -d "$M/assets" ]; then ASSETS="-A $M/assets"; fi

# shellcheck disable=SC2086
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FW" $SDIRS $ASSETS \
  -J "$GEN" $EXTRA -F "$T/app-resources.ap_"

APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n 1)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/app-resources.ap_
android_custom_package=$APP_PKG
PROPS
