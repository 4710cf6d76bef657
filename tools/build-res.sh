#!/bin/bash
# Run by pom.xml (generate-sources). Unpacks every AAR that maven-dependency-plugin copied to
# target/aar-files, puts their classes into target/classes (so kotlinc, javac and surefire see them),
# and compiles app + library resources with Debian's aapt (v1): R.java for the app and for every
# library package that has resources, plus target/resources.ap_ that Robolectric loads.
set -euo pipefail
T=$(realpath "$1") FW=$2
# target/classes is laid anew: no class of a file now left out may linger from an earlier build
rm -rf "$T/aars" "$T/generated-sources/r" "$T/classes"; mkdir -p "$T/aars" "$T/classes" "$T/generated-sources/r"
resargs=() pkgs=()
for f in "$T"/aar-files/*.aar; do
  d="$T/aars/$(basename "$f" .aar)"; mkdir -p "$d"
  unzip -qo "$f" classes.jar AndroidManifest.xml R.txt 'res/*' 'libs/*' -d "$d" 2>/dev/null || [ $? = 11 ]
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' -d "$T/classes" 2>/dev/null || [ $? = 11 ]; fi
  done
  if [ -d "$d/res" ]; then resargs+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)=$d/R.txt")
  fi
done
# attrs that the API 29 framework-res.apk knows; newer ones get patched out of library res
aapt dump resources "$FW" | sed -n 's/.*spec resource 0x[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\).*/\1/p' | sort -u > "$T/framework-attrs.txt"
python3 tools/fix-aar-res.py "$T/framework-attrs.txt" "$T"/aars/*/res
# the merged manifest (the app's + its libraries' components), which aapt packs and Robolectric reads
python3 tools/merge-manifest.py src/main/AndroidManifest.xml "$T/AndroidManifest.xml" "$T"/aars/*/AndroidManifest.xml
# the app's assets, packed with its resources: RobotoTextView's fonts/Roboto-*.ttf, which the tree
# does not hold, from the Roboto fonts of Robolectric's native runtime jar ($3)
rm -rf "$T/assets"; mkdir -p "$T/assets/fonts"; unzip -qjo "$3" 'fonts/Roboto-*.ttf' -d "$T/assets/fonts"
# app R.java (every symbol) + R.txt; then a slim R.java per library from its own R.txt
aapt package -f -m --auto-add-overlay \
  -M "$T/AndroidManifest.xml" -S src/main/res "${resargs[@]}" -A "$T/assets" \
  -I "$FW" -J "$T/generated-sources/r" -F "$T/resources.ap_" --output-text-symbols "$T"
python3 tools/gen-lib-r.py "$T/R.txt" "$T/generated-sources/r" "${pkgs[@]}"
