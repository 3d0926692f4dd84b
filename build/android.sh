#!/usr/bin/env bash
# Build step run by pom.xml (generate-sources). Maven copies the Android libraries, served only as
# AARs, to target/aar; this unpacks each, puts its classes on the class path (target/classes) and
# makes R for the app and for every library package with Debian's aapt, beside the resource apk
# that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$PWD t=$PWD/target
mkdir -p "$t/aar-x" "$t/classes"
res=() pkgs=()
for a in "$t"/aar/*.aar; do
  d=$t/aar-x/$(basename "$a" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && jar xf "$a")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then (cd "$t/classes" && jar xf "$j"); fi
    done
  fi
  if [ -s "$d/R.txt" ]; then
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
rm -rf "$t/generated-sources/r" && mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J "$t/generated-sources/r" -F "$t/resources.apk"
