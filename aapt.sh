#!/bin/bash
# Unpacks the AAR dependencies and compiles the Android resources with Debian's aapt
# (apt-get install -y aapt android-framework-res).
# Run by Maven (exec-maven-plugin, generate-sources) in the project directory, after
# maven-dependency-plugin:build-classpath wrote the ':'-separated AAR lists (dependency order):
#   target/aar-main.classpath  the app's AARs:  classes -> target/classes, res/ -> aapt
#   target/aar-test.classpath  test-only AARs (androidx.test:monitor...): classes -> target/test-classes
# Writes: target/generated-sources/r/  R.java of the app and of every AAR that has res/
#         target/resources.ap_         compiled resources + assets, given to Robolectric
set -euo pipefail
MANIFEST=src/main/AndroidManifest.xml
RES=src/main/res
ASSETS=src/main/assets
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
T=${1:-target}

if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  echo "aapt.sh: run first: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi

rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes"
res=(-S "$RES")     # aapt: the first -S wins, so the app's res/ comes first
pkgs=()             # packages whose R class aapt must also write (--extra-packages)

unpack() {  # unpack AAR CLASSES_DIR: classes.jar and libs/*.jar go to CLASSES_DIR
  AAR_DIR="$T/aar/$(basename "$1" .aar)"
  unzip -qo "$1" -d "$AAR_DIR"
  local jar
  for jar in "$AAR_DIR"/classes.jar "$AAR_DIR"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
  done
}

for aar in $(tr ':' ' ' < "$T/aar-main.classpath"); do
  unpack "$aar" "$T/classes"
  if [ -d "$AAR_DIR/res" ]; then
    res+=(-S "$AAR_DIR/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$AAR_DIR/AndroidManifest.xml" | head -n1)")
  fi
done
for aar in $(tr ':' ' ' < "$T/aar-test.classpath"); do
  unpack "$aar" "$T/test-classes"
done

assets=()
if [ -d "$ASSETS" ]; then assets=(-A "$ASSETS"); fi

aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${res[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"
