#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path and compiles the app's
# resources and assets with theirs into the resource apk that Robolectric reads.
set -euo pipefail
target=$1
cd "$(dirname "$0")"
unpacked=$target/aar/unpacked
rm -rf "$unpacked" && mkdir -p "$unpacked" "$target/classes" "$target/test-classes/com/android/tools"
res=() packages=()
for aar in "$target"/aar/main/*.aar "$target"/aar/test/*.aar; do
    dir=$unpacked/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    case $aar in */test/*) classes=$target/aar/test-classes ;; *) classes=$target/classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
    done
    if [ -d "$dir/res" ] && [ "$classes" = "$target/classes" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
generated=$target/generated-sources/aapt
rm -rf "$generated" && mkdir -p "$generated"
aapt package -f -m --auto-add-overlay --no-version-vectors --non-constant-id \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$generated" -F "$target/resources.ap_"
# The project keeps its own R for the app package.
rm "$generated/com/calnovex/obstacleflight/R.java"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.calnovex.obstacleflight
PROPERTIES
