#!/bin/bash
# Puts the AARs' classes on the class path and makes the R classes with Debian's aapt
# (the app's and each AAR's), then tells Robolectric where the resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
resdirs=()
packages=()
# target/test-aars holds every AAR; those also in target/aars are the app's, the rest the tests' own.
for aar in "$target"/test-aars/*.aar; do
    name=$(basename "$aar" .aar)
    out="$target/aar-res/$name"
    rm -rf "$out" && mkdir -p "$out"
    (cd "$out" && jar xf "$OLDPWD/$aar")
    app=false
    [ -f "$target/aars/$name.aar" ] && app=true
    if [ -f "$out/classes.jar" ]; then
        classes="$target/test-classes"
        $app && classes="$target/classes"
        (cd "$classes" && jar xf "$OLDPWD/$out/classes.jar")
    fi
    if $app && [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
        resdirs+=(-S "$out/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
    -A src/main/assets -I "$framework" -F "$target/platincard.ap_"
base=$(pwd)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$base/$target/platincard.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=tr.com.quabeza.platincard
PROPS
