#!/usr/bin/env bash
# Run by the Maven build. Unpacks each AAR that Maven copied to AARS_DIR and puts its classes on the
# class path (target/classes; those of the tests, in AARS_DIR/test, in target/test-aar-classes,
# which surefire adds), then runs Debian's aapt over src/main/res and the AARs' res folders: R for the app, for the library (com.libs.libs)
# and for each AAR's own package, and the resource APK with the test_config.properties that points
# Robolectric at it.
# Usage: build-android.sh AARS_DIR TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
aars=$1 target=$2 framework=$3
cd "$(dirname "$0")"
res=(-S src/main/res)
packages=com.libs.libs
for aar in "$aars"/*.aar "$aars"/test/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    classes=$target/classes
    [[ $aar == "$aars"/test/* ]] && classes=$target/test-aar-classes
    mkdir -p "$classes"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [[ -f $jar ]]; then (cd "$classes" && jar xf "$jar"); fi
    done
    if [[ -d $dir/res && $classes == "$target/classes" ]]; then
        res+=(-S "$dir/res")
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    fi
done
mkdir -p "$target/generated-sources/r" "$target/assets" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A "$target/assets" \
    -I "$framework" -J "$target/generated-sources/r" --extra-packages "$packages" \
    -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$target/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.garredor.foo.messenger.like
PROPS
