#!/bin/sh
set -eu
base=$1; out=$2
fwres=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v aapt >/dev/null 2>&1 || [ ! -f "$fwres" ]; then
  echo "aapt or $fwres missing: apt-get install -y aapt android-framework-res" >&2; exit 1
fi
res_args=""; pkgs=""; assets=""
if [ -d "$base/src/main/assets" ]; then assets="-A $base/src/main/assets"; fi
for scope in main test; do
  classes=$out/classes; [ "$scope" = test ] && classes=$out/test-classes
  mkdir -p "$classes"
  for aar in "$out/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    # the test list repeats the main AARs: keep only the test-only ones there
    [ "$scope" = test ] && [ -e "$out/aars/main/$name.aar" ] && continue
    d=$out/aar/$name
    if [ ! -f "$d/.unpacked" ] || [ "$aar" -nt "$d/.unpacked" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"; touch "$d/.unpacked"
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ ! -f "$j" ] || unzip -qo "$j" -d "$classes"
    done
    if [ "$scope" = main ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res_args="$res_args -S $d/res"
      pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
      pkgs="$pkgs${pkgs:+:}$pkg"
    fi
    if [ "$scope" = main ] && [ -d "$d/assets" ]; then assets="$assets -A $d/assets"; fi
  done
done
gen=$out/generated-sources/r; apk=$out/resources.ap_
if [ -f "$apk" ] && [ -z "$(find "$0" "$base/src/main/AndroidManifest.xml" "$base/src/main/res" \
      "$base/src/main/assets" "$out/aars" -newer "$apk" 2>/dev/null | head -n 1)" ]; then
  echo "aapt: resources up to date"; exit 0
fi
rm -rf "$gen"; mkdir -p "$gen"
echo "aapt: R classes for the app and ${pkgs:-no library}"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -I "$fwres" \
  -S "$base/src/main/res" $res_args $assets \
  ${pkgs:+--extra-packages "$pkgs"} \
  -J "$gen" -F "$apk"
