#!/usr/bin/env bash
# Called by the pom (generate-sources): unpacks the AARs that maven-dependency-plugin copied,
# puts their classes on the class paths and links the app's resources with every AAR's through
# Debian's aapt, which writes R for the app and for each library package.
set -euo pipefail
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res=()
pkgs=()
for f in "$T"/aars/main/*.aar "$T"/aars/test/*.aar; do
    n=$(basename "$f" .aar)
    d="$T/aar/$n"
    [ -d "$d" ] && continue
    unzip -q -o "$f" -d "$d"
    dest="$T/classes"
    case "$f" in */aars/test/*) dest="$T/test-classes" ;; esac
    [ -f "$d/classes.jar" ] && unzip -qq -o "$d/classes.jar" -d "$dest" -x 'META-INF/*' || true
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        # aapt v1 wants <item type="id"> where AARs write <id>
        find "$d/res" -path '*/values*' -name '*.xml' \
            -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"
