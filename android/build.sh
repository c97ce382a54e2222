#!/usr/bin/env bash
# Android part of the Maven build (there is no Android SDK here): unpacks the classes of the AARs
# that Maven resolved onto the classpath, compiles and links their resources and the app's with
# aapt2 against Debian's framework-res.apk (R classes, resources.ap_ for Robolectric), writes
# BuildConfig (its version from the manifest) and Robolectric's test_config.properties.
# Arguments: <target dir> <API base URL> <debug flag>
set -euo pipefail
target=$1 api_url=$2 debug=$3
base=$(cd "$(dirname "$0")/.." && pwd)
out=$target/android
framework=/usr/share/android-framework-res/framework-res.apk
stamp=$(cat "$out/main-aars.txt" "$out/test-aars.txt" "$base/src/main/AndroidManifest.xml" "$0" \
    $(find "$base/src/main/res" -type f | sort) | md5sum | cut -d' ' -f1)-$api_url-$debug
[ -f "$out/stamp" ] && [ "$(cat "$out/stamp")" = "$stamp" ] && [ -d "$target/classes/androidx" ] && exit 0
rm -rf "$out/aar" "$out/flat" "$out/gen"
mkdir -p "$out/aar" "$out/flat" "$out/gen" "$target/classes" "$target/test-classes/com/android/tools"

packages=()
# unpack <aar list> <classes dir> <compile resources: yes|no>
unpack() {
    local aar name dir jar tmp
    for aar in $(tr ':' ' ' < "$1"); do
        name=$(basename "$aar" .aar)
        dir=$out/aar/$name
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] || continue
            tmp=$dir/unpacked
            rm -rf "$tmp"; mkdir -p "$tmp"
            unzip -qo "$jar" -d "$tmp"
            # Two AARs may carry a .kotlin_module of the same name; keep each under its own name.
            for module in "$tmp"/META-INF/*.kotlin_module; do
                [ -f "$module" ] && mv "$module" "$tmp/META-INF/$name-$(basename "$module")"
            done
            cp -r "$tmp"/. "$2"/
        done
        if [ "$3" = yes ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            # androidx.core declares android:lStar (API 31), unknown to the API 29 framework-res.
            find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i '/<attr name="android:lStar"/d' {} +
            aapt2 compile --dir "$dir/res" -o "$out/flat/$name.zip"
            packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
        fi
    done
}
unpack "$out/main-aars.txt" "$target/classes" yes
unpack "$out/test-aars.txt" "$target/test-classes" no

aapt2 compile --dir "$base/src/main/res" -o "$out/flat/app.zip"
libs=()
for flat in "$out"/flat/*.zip; do [ "$flat" = "$out/flat/app.zip" ] || libs+=(-R "$flat"); done
aapt2 link -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" --auto-add-overlay \
    "${libs[@]}" -R "$out/flat/app.zip" --java "$out/gen" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -o "$out/resources.ap_"

mkdir -p "$out/gen/de/jalrabex/app"
cat > "$out/gen/de/jalrabex/app/BuildConfig.java" <<JAVA
package de.jalrabex.app;

public final class BuildConfig {
    public static final boolean DEBUG = $debug;
    public static final String APPLICATION_ID = "de.jalrabex.app";
    public static final String API_BASE_URL = "$api_url";
    public static final int VERSION_CODE = $(sed -n 's/.*android:versionCode="\([0-9]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml");
    public static final String VERSION_NAME = "$(sed -n 's/.*android:versionName="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml")";
}
JAVA
javac -nowarn -encoding UTF-8 -d "$target/classes" $(find "$out/gen" -name '*.java')

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=de.jalrabex.app
PROPS
echo "$stamp" > "$out/stamp"
