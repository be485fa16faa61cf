#!/usr/bin/env bash
# Puts each AAR's classes on the class path, compiles the app's and the libraries' resources
# with aapt, writes R for the app and for every library package, and the Robolectric config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/aar" "$T/generated-sources/r" "$T/generated-test-resources/com/android/tools" "$T/symbols"
res_args=(-S src/main/res)
for aar in $(tr ':' ' ' < "$T/aars.txt"); do
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes"
        for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"; done
        if [ -d "$dir/res" ]; then
            # aapt 1 reads neither aapt2's <id name=".."/>, nor forward "@id/" refs, nor formats on android: attrs
            cp -r "$dir/res" "$dir/res1"
            find "$dir/res1" -path '*values*' -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
            find "$dir/res1" -name '*.xml' ! -path '*values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
        fi
    fi
    [ -d "$dir/res1" ] && res_args+=(-S "$dir/res1")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
    -I "$FW" -J "$T/generated-sources/r" --output-text-symbols "$T/symbols" -F "$T/resources.ap_"
# R for each library package: its own symbols, with the ids aapt gave the app
for dir in "$T"/aar/*/; do
    [ -s "$dir/R.txt" ] || continue
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    out="$T/generated-sources/r/${pkg//.//}"
    mkdir -p "$out"
    awk -v pkg="$pkg" 'NR == FNR { key = $2 " " $3; t[key] = $1; sub(/^[^ ]+ [^ ]+ [^ ]+ /, ""); v[key] = $0; next }
        { key = $2 " " $3; if (!(key in v)) next; byType[$2] = byType[$2] "        public static " t[key] " " $3 " = " (t[key] == "int[]" ? "new int[] " v[key] : v[key]) ";\n" }
        END { print "package " pkg ";\n\npublic final class R {"
              for (ty in byType) print "    public static final class " ty " {\n" byType[ty] "    }"
              print "}" }' "$T/symbols/R.txt" "$dir/R.txt" > "$out/R.java"
done
cat > "$T/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.torvavel.diary.with.lock.secret
PROPS
