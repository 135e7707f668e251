#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path and links the
# resources with Debian's aapt: R classes for the app and its module packages, and
# resources.ap_ for Robolectric. A flavour, if given, links src/<flavour>/res over src/main/res.
set -euo pipefail
bd=$1
root=$(cd "$(dirname "$0")/.." && pwd)
res_args=() pkgs=()
rm -rf "$bd/generated-sources/r"
mkdir -p "$bd/classes" "$bd/aar-test-classes" "$bd/generated-sources/r" "$bd/test-classes/com/android/tools"
for aar in "$bd"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$bd/aar-unpacked/$name"
    out="$bd/classes"
    [[ $name == androidx.test.* ]] && out="$bd/aar-test-classes"
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
        done
        touch "$dir/.done"
    fi
    [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ] && res_args+=(-S "$dir/res")
    [[ $name == androidx.test.* ]] && continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
done
pkgs+=(dk.daltario.stp.calendar dk.daltario.stp.extensions dk.daltario.stp.list dk.daltario.stp.pdf dk.daltario.stp.taskplanner dk.daltario.stp.video2)
extra=$(IFS=:; echo "${pkgs[*]}")
assets=() flavour=()
[ -n "${2:-}" ] && flavour=(-S "$root/src/$2/res")
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$root/src/main/AndroidManifest.xml" "${flavour[@]}" -S "$root/src/main/res" "${res_args[@]}" "${assets[@]}" \
    --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$bd/generated-sources/r" -F "$bd/resources.ap_"
cat > "$bd/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$bd/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=dk.daltario.stp.dialognet
PROPS
