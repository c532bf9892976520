#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources:  android-res.sh <basedir> <build dir>
#  1. puts the classes of the unpacked AARs into target/classes (main) and target/test-classes (test-only AARs)
#  2. runs Debian's aapt 1 over src/main/res + every AAR's res/ -> R.java for the app and all AAR packages,
#     and a binary resources APK (target/resources.ap_) for Robolectric.
set -euo pipefail
base=$1; out=$2
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v aapt >/dev/null || [ ! -f "$fw" ]; then   # Debian's aapt 1 (v10) and the API 29 framework-res.apk
  sudo=; [ "$(id -u)" = 0 ] || sudo=sudo
  $sudo apt-get update -q && DEBIAN_FRONTEND=noninteractive $sudo apt-get install -y -q --no-install-recommends aapt android-framework-res
fi

explode_aars() {               # <dir with *.aar> : unzip each x.aar into x/ (only when the .aar is newer)
  local a d
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    d=${a%.aar}
    [ "$d/.stamp" -nt "$a" ] && continue
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && jar xf "$a")
    # Make aapt2-era library resources digestible for aapt 1:
    #  - constraintlayout 2.x: <attr format="dimension" name="android:translationZ"/> inside <declare-styleable>
    #    -> "Attribute android:translationZ has already been defined": drop the format, the framework defines it;
    #  - lifecycle/savedstate: <id name="x"/> -> "Found tag id where item is expected": use <item type="id" name="x"/>;
    #  - material layouts use @id/x before x is declared -> "No resource found": write @+id/x (declares it if needed).
    if [ -d "$d/res" ]; then
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
      find "$d/res" -path '*/values*' -name '*.xml' -exec \
        sed -i -E 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g; s/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g; s#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
    touch "$d/.stamp"
  done
}
extract_classes() {           # <exploded aar root> <destination class dir>: javac/surefire see target/(test-)classes
  local src=$1 dest=$2 j
  mkdir -p "$dest"
  [ -d "$src" ] || return 0
  [ "$src.classes.stamp" -nt "$base/pom.xml" ] && return 0   # already done since the last pom change
  for j in "$src"/*/classes.jar "$src"/*/libs/*.jar; do
    [ -f "$j" ] && (cd "$dest" && jar xf "$j")
  done
  rm -f "$dest/META-INF/MANIFEST.MF"
  touch "$src.classes.stamp"
}
explode_aars "$out/aar/main"
explode_aars "$out/aar/test"
extract_classes "$out/aar/main" "$out/classes"
extract_classes "$out/aar/test" "$out/test-classes"

res_args=(-S "$base/src/main/res")
pkgs=()
for d in "$out"/aar/main/*/ "$out"/aar/test/*/; do
  [ -d "$d" ] || continue
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n '/package="/{s/.*package="\([^"]*\)".*/\1/p;q;}' "$d/AndroidManifest.xml")")
  fi
done
asset_args=()
[ -d "$base/src/main/assets" ] && asset_args=(-A "$base/src/main/assets")

gen="$out/generated-sources/aapt"
rm -rf "$gen"; mkdir -p "$gen"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$fw" \
  "${res_args[@]}" "${asset_args[@]}" \
  -J "$gen" \
  --custom-package com.briterel.aa \
  --extra-packages "$extra" \
  -F "$out/resources.ap_" 2> >(grep -v 'libpng warning' >&2)
# the resource-id classes of package unnamed, from what the code uses and aapt made
python3 "$base/src/build/res-ids.py" "$base" "$gen/com/briterel/aa/R.java"
