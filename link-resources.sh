#!/bin/sh
# Build step run by the pom (generate-sources): unpacks each AAR that Maven copied to target/aars,
# puts its classes into the build (androidx.test ones, brought by Robolectric, into the tests'),
# and has Debian's aapt link the app's resources with the libraries', writing R for the app and
# for every library package. It also tells Robolectric where the linked resources are.
set -e
cd "$(dirname "$0")"
T="$PWD/target"
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
RES=""
PKGS=""
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then
        case "$name" in
            androidx.test*) out="$T/test-classes" ;;
            *) out="$T/classes" ;;
        esac
        (cd "$out" && jar xf "$dir/classes.jar")
    fi
    if [ -d "$dir/res" ]; then
        RES="$RES -S $dir/res"
    fi
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
    -F "$T/resources.ap_" --extra-packages "${PKGS#:}"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.dalreren.myqapp
PROPS
