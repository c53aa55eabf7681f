#!/usr/bin/env bash
# Maven puts no AAR on a class path. This unpacks the AARs that copy-dependencies left in
# target/aar/<scope>: their classes go to target/classes (test AARs to target/test-classes), and
# aapt makes R and the binary resource apk from src/main/res and the libraries' res.
set -e
cd "$(dirname "$0")/.."
res=()
for aar in target/aar/*/*.aar; do
    dir=${aar%.aar}
    out=target/classes; [[ $aar == */test/* ]] && out=target/test-classes
    rm -rf "$dir"; mkdir -p "$out"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    [[ $out == target/classes && -d $dir/res ]] && res+=(-S "$dir/res")
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages android.support.v7.appcompat:android.support.v7.preference:android.support.v7.recyclerview \
    -J target/generated-sources/r -F target/resources.ap_
