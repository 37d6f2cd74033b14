#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (and target/aar-test), puts their classes on the
# class paths, and compiles the app's resources with theirs through aapt into R classes and the
# resource apk that Robolectric reads.
set -euo pipefail
t=target
res=(-S src/main/res) pkgs=()
for a in $(find $t/aar $t/aar-test -name '*.aar'); do
    d=${a%.aar}
    rm -rf "$d" && unzip -qo "$a" -d "$d"
    case $a in $t/aar-test/*) out=$t/test-classes ;; *) out=$t/classes ;; esac
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
    [ $out = $t/classes ] || continue
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A src/main/assets \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=cylanex.sirio
PROPS
