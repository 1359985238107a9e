#!/usr/bin/env bash
# Run by Maven in generate-sources (see pom.xml): unpacks the AARs that maven-dependency-plugin copied
# into target/aars, puts their classes on the class path, and has Debian's aapt build R for the app and
# for every library package whose R the code reads, plus the resource table Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/aar-unpacked"

res_dirs=()
packages=(com.chaos.view com.intuit.sdp com.mikelau.croperino)
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar-unpacked/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      # sdp-android's classes.jar is empty, and unzip fails on it
      if [ -f "$jar" ] && [ "$(stat -c %s "$jar")" -gt 22 ]; then
        unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'
      fi
    done
    # aapt v1 refuses the aapt2 form <id name="x"/>
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_dirs+=(-S "$dir/res"); fi
  # assets too, as an app build merges them (libphonenumber's metadata)
  if [ -d "$dir/assets" ] && [ -n "$(ls -A "$dir/assets")" ]; then res_dirs+=(-A "$dir/assets"); fi
  pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
# The stand-ins' own resources go to aapt like an AAR's
if [ -d stubs/res ]; then res_dirs+=(-S stubs/res); fi

extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^com.obvoza.tagandtrack$' | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"

base=$(pwd)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$target/resources.ap_
android_custom_package=com.obvoza.tagandtrack
EOF
