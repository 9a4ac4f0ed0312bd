#!/usr/bin/env bash
# Run by Maven (generate-sources) after copy-dependencies has put the AARs in target/aar/<scope>:
# unpacks them, puts their classes on the class path (compile scope into target/classes, test scope
# into target/test-classes), makes R and the resource APK with Debian's aapt, and writes the
# test_config.properties through which Robolectric finds the manifest and that APK.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
res=()
packages=()
for scope in compile test; do
    out=$target/classes
    [ "$scope" = test ] && out=$target/test-classes
    mkdir -p "$out"
    for aar in "$target"/aar/"$scope"/*.aar; do
        dir=$target/aar/unpacked/$(basename "$aar" .aar)
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && (cd "$out" && jar xf "$jar")
        done
        if [ "$scope" = compile ]; then
            [ -d "$dir/res" ] && res+=(-S "$dir/res")
            [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
        fi
    done
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" -F "$target/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.soldedor.sketchphotomakereffect
PROPERTIES
