#!/usr/bin/env bash
# Unpacks the AAR dependencies, puts their classes on the class path, compiles the resources with
# Debian's aapt (v1) and writes R classes for the app, com.brasaren.core and every library package.
# Called by Maven (antrun, generate-sources): resources.sh <build dir> <framework-res.apk>
set -euo pipefail
T="$1"; FW="$2"
AARS="$T/aars"; LIBCLASSES="$T/aar-classes"; GEN="$T/generated-sources/r"
mkdir -p "$AARS" "$LIBCLASSES"
STAMP=$(md5sum "$0" | cut -c1-32)
tr ':' '\n' < "$T/aars.txt" | grep '\.aar$' | sort -u > "$T/aar-list.txt"

while read -r aar; do
    d="$AARS/$(basename "$aar" .aar)"
    [ "$(cat "$d/.done" 2>/dev/null)" = "$STAMP" ] && continue
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -q -o "$jar" -d "$LIBCLASSES" || true; }
    done
    if [ -d "$d/res" ]; then
        # aapt v1 knows no qualifiers above API 29 and none of these AAPT2 forms.
        find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
        find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
            -e 's#<id name="([^"]*)"( */)?>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' \
            -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" name="\1">\2</item>#g' {} +
        find "$d/res" -name '*.xml' \( -path '*/layout*' -o -path '*/xml*' \) -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    fi
    echo "$STAMP" > "$d/.done"
done < "$T/aar-list.txt"

# The compiled classes are rebuilt from scratch on each build, on top of the libraries' classes.
rm -rf "$T/classes"; cp -al "$LIBCLASSES" "$T/classes"

RES_ARGS=(-S src/main/res)
PACKAGES=()
while read -r aar; do
    d="$AARS/$(basename "$aar" .aar)"
    [ -d "$d/res" ] && RES_ARGS+=(-S "$d/res")
    if [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
        [ -n "$pkg" ] && PACKAGES+=("$pkg=$d/R.txt")
    fi
done < "$T/aar-list.txt"

rm -rf "$GEN" "$T/r-app"; mkdir -p "$GEN" "$T/r-txt" "$T/r-app"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${RES_ARGS[@]}" \
    -I "$FW" -J "$T/r-app" --output-text-symbols "$T/r-txt" -F "$T/resources.ap_"
python3 build/rclasses.py "$T/r-txt/R.txt" "$GEN" com.torvaza.deltacorepro com.brasaren.core "${PACKAGES[@]}"
