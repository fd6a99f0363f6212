#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the library AARs that copy-dependencies put in
# $1/aar-files, puts their classes in $1/classes, and lets Debian's aapt make the R classes
# (manifest package, com.selteno.locker and every library package but com.facebook.ads, whose R
# is a source file) and the resource package $1/resources.ap_ that Robolectric loads.
set -e
build=$1
mkdir -p "$build/aars" "$build/classes" "$build/generated-sources/r"
res=""
pkgs=com.selteno.locker
for aar in "$build"/aar-files/*.aar; do
    dir="$build/aars/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && (cd "$build/classes" && jar xf "$jar")
        done
    fi
    [ -d "$dir/res" ] && res="$res -S $dir/res"
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
    [ "$pkg" = com.facebook.ads ] || pkgs="$pkgs:$pkg"
done
rm -rf "$build/classes/META-INF"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
    -J "$build/generated-sources/r" -F "$build/resources.ap_"
# com.selteno.locker.Manifest is a source file.
rm -f "$build/generated-sources/r/com/selteno/locker/Manifest.java"
