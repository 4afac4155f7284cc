#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class paths, makes R
# for the app and the AARs with Debian's aapt, and tells Robolectric where the app's files are.
set -euo pipefail
cd "$(dirname "$0")"
framework="$1"
target=target
mkdir -p $target/classes $target/test-classes/com/android/tools $target/generated-sources/r

res=() packages=()
for file in $target/aars/*.aar; do
    name=$(basename "$file" .aar) aar=$target/aars/$name
    rm -rf "$aar" && unzip -qo "$file" -d "$aar"
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    # androidx.test (monitor, brought by Robolectric) belongs to the tests alone.
    case "$package" in androidx.test*) out=$target/test-classes ;; *) out=$target/classes ;; esac
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$out"
    # Resources of androidx only: the old support libraries are here for Glide's classes. aapt v1
    # refuses the <id name=.../> tags of lifecycle and savedstate; appcompat runs without their res.
    case "$package" in androidx.test*|androidx.lifecycle.*|androidx.savedstate|android.*) continue ;; esac
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        res+=(-S "$aar/res")
        packages+=("$package")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I "$framework" --extra-packages "$extra" \
    -J $target/generated-sources/r -F $target/app.ap_

cat > $target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/app.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.renralia.joshige.tenka.en
EOF
