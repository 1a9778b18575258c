#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied into target/aar: their classes go into
# target/classes, and Debian's aapt makes R for the app and for each AAR's package from the
# merged resources, plus target/resources.ap_ that Robolectric reads.
set -e
cd "$(dirname "$0")"
t=target
mkdir -p $t/classes $t/generated-sources/r
res=""
pkgs=""
for aar in $t/aar/*.aar; do
    d=${aar%.aar}
    rm -rf "$d"
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        # unzip answers 11 for a jar that holds nothing but META-INF.
        if [ -f "$jar" ]; then unzip -qq -o "$jar" -d $t/classes -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
    done
    if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    pkgs="$pkgs${pkgs:+:}$pkg"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    --extra-packages "$pkgs" -F $t/resources.ap_
# The app's own Manifest.java holds its permission names; aapt's twin goes.
rm -f $t/generated-sources/r/tw/valnolix/freeway/Manifest.java
