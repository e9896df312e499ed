#!/usr/bin/env bash
# Build step run by Maven (maven-antrun-plugin): unpacks the AARs, links the app's resources with
# Debian's aapt2 into the resource apk that Robolectric reads, and compiles the libraries' R classes.
# The app's own R stays the committed src/main/java/com/minelix/tpe/R.java (ids pinned by
# src/main/res/values/public.xml).
# usage: android-resources.sh BASEDIR OUT CLASSES TEST_CLASSES AAR_CLASSPATH TEST_AAR_CLASSPATH
set -euo pipefail
base=$1 out=$2 classes=$3 test_classes=$4 aar_cp=$5 test_aar_cp=$6
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$out" && mkdir -p "$out/aars" "$out/flat" "$out/r" "$classes" "$test_classes/com/android/tools"
inputs=() packages=()

# unpack AAR INTO: its classes.jar and libs/*.jar into INTO, its res/ compiled for the link.
unpack() {
  local aar=$1 into=$2 name dir
  name=$(basename "$aar" .aar) dir="$out/aars/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/MANIFEST.MF' -d "$into"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$out/flat/$name.zip"
    inputs+=("$out/flat/$name.zip")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
}

IFS=: read -ra main_aars <<< "$aar_cp"
for aar in "${main_aars[@]}"; do unpack "$aar" "$classes"; done
IFS=: read -ra test_aars <<< "$test_aar_cp"
for aar in "${test_aars[@]}"; do
  [[ ":$aar_cp:" == *":$aar:"* ]] || unpack "$aar" "$test_classes"
done

aapt2 compile --dir "$base/src/main/res" -o "$out/flat/app.zip"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -o "$out/resources.ap_" -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" \
  "${inputs[@]}" -R "$out/flat/app.zip" --auto-add-overlay \
  --java "$out/r" --extra-packages "$extra" --output-text-symbols "$out/R.txt"

# The app's R is the committed one; the generated copy is only checked against it by the tests.
rm "$out/r/com/minelix/tpe/R.java"
find "$out/r" -name R.java > "$out/r-sources.txt"
javac -nowarn -d "$classes" @"$out/r-sources.txt"

cat > "$test_classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.minelix.tpe
PROPS
