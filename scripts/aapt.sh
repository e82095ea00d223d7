#!/usr/bin/env bash
# Maven copies the AARs to target/aar but cannot unpack them: this puts their classes in
# target/classes, makes R (and each library's R) and the resource package with Debian's aapt,
# and writes the config through which Robolectric finds the app.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target un=target/aar-unpacked
rm -rf "$un" "$t/generated-sources/r"
mkdir -p "$un" "$t/classes" "$t/generated-sources/r" "$t/test-config/com/android/tools"
res=() pkgs=()
for a in $(find "$t/aar" -name '*.aar' | sort); do
  d="$un/$(echo "${a#$t/aar/}" | tr / _)"
  unzip -qo "$a" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$t/classes"
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  # androidx res duplicate the support library's and aapt v1 rejects the duplicate attrs
  case "$a" in */androidx/*) ;; *) [ -d "$d/res" ] && res+=(-S "$d/res") ;; esac
done
if ! aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$t/generated-sources/r" \
    -F "$t/resources.ap_" > "$t/aapt.log" 2>&1; then
  cat "$t/aapt.log" >&2
  exit 1
fi
cat > "$t/test-config/com/android/tools/test_config.properties" <<CONFIG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.valteria.suveechivehicletracking
CONFIG
