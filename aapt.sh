#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies put in target/aar
# (classes into target/classes) and target/test-aar (into target/test-classes), then makes R and
# the resource apk that Robolectric reads with Debian's aapt.
set -eu
cd "$(dirname "$0")"
t=target
res=()
pkgs=()
for par in aar:classes test-aar:test-classes; do
    mkdir -p "$t/${par#*:}"
    for a in "$t/${par%:*}"/*.aar; do
        [ -e "$a" ] || continue
        x="$t/aar-x/$(basename "$a" .aar)"
        rm -rf "$x"
        mkdir -p "$x"
        unzip -qo "$a" -d "$x"
        [ ! -f "$x/classes.jar" ] || unzip -qo "$x/classes.jar" -d "$t/${par#*:}"
        if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
            res+=(-S "$x/res")
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml")")
        fi
    done
done
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/app.apk"
