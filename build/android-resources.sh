#!/usr/bin/env bash
# Puts the androidx AARs' classes on the class paths and links the app's resources with theirs
# (Debian's aapt): R classes in target/generated-sources/r, resources in target/resources.ap_,
# and the file that tells Robolectric where they are.
set -euo pipefail
framework_res=$1
target=target
rm -rf "$target/aar"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res_args=() packages=()
for aar in "$target"/aars/*.aar "$target"/test-aars/*.aar; do
    name=$(basename "$aar" .aar)
    [ -d "$target/aar/$name" ] && continue
    unzip -q -o "$aar" -d "$target/aar/$name"
    out=$target/classes
    [ "$(dirname "$aar")" = "$target/test-aars" ] && out=$target/test-classes
    for jar in "$target/aar/$name/classes.jar" "$target/aar/$name"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    [ "$out" = "$target/classes" ] || continue
    if [ -d "$target/aar/$name/res" ]; then
        # aapt v1 does not know the <id name="x"/> shorthand
        find "$target/aar/$name/res" -name '*.xml' -path '*values*' \
            -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$target/aar/$name/res")
    fi
    if [ -s "$target/aar/$name/R.txt" ]; then
        packages+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$target/aar/$name/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets -I "$framework_res" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=net.elnelix.m_vaccin
PROPS
