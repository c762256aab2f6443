#!/usr/bin/env bash
# Run by pom.xml (generate-sources) in target/: unpacks each AAR, puts its classes into
# target/classes, and makes R and resources.ap_ with Debian's aapt from the app's res/ and the AARs' res/.
set -e
basedir=$1
rm -rf aar-x generated-sources/r
mkdir -p aar-x classes generated-sources/r
res=(); pkgs=com.belmelix.common
for a in aar/*.aar; do
    n=$(basename "$a" .aar)
    mkdir -p "aar-x/$n"; unzip -qo "$a" -d "aar-x/$n"
    if [ -f "aar-x/$n/classes.jar" ]; then unzip -qo "aar-x/$n/classes.jar" -d classes; fi
    if [ -d "aar-x/$n/res" ] && [ -n "$(ls "aar-x/$n/res")" ]; then
        res+=(-S "aar-x/$n/res")
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "aar-x/$n/AndroidManifest.xml" | head -1)"
    fi
done
assets=(); if [ -d "$basedir/src/main/assets" ]; then assets=(-A "$basedir/src/main/assets"); fi
aapt package -f -m --auto-add-overlay -M "$basedir/src/main/AndroidManifest.xml" -S "$basedir/src/main/res" \
    "${res[@]}" "${assets[@]}" --extra-packages "$pkgs" -I /usr/share/android-framework-res/framework-res.apk \
    -J generated-sources/r -F resources.ap_
# Robolectric finds the resources and the manifest through this file.
mkdir -p test-classes/com/android/tools
cat > test-classes/com/android/tools/test_config.properties <<EOT
android_resource_apk=$PWD/resources.ap_
android_merged_manifest=$basedir/src/main/AndroidManifest.xml
android_custom_package=com.ixberix.colourmedia
EOT
