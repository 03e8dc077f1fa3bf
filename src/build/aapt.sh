#!/usr/bin/env bash
# Run by Maven in generate-sources, after the AARs are copied to target/aar: unpacks each AAR,
# puts its classes on the class path (androidx.test's on the test class path only) and runs
# Debian's aapt over the app's resources and theirs, giving R and the apk that Robolectric reads.
set -eu
cd "$(dirname "$0")/../.."
t=$PWD/target
res=()
pkgs=()
for aar in $(find "$t/aar" -name '*.aar' | sort); do
    d=${aar%.aar}
    rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$aar")
    case $aar in */androidx/test/*) out=$t/test-classes ;; *) out=$t/classes ;; esac
    mkdir -p "$out"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then (cd "$out" && jar xf "$jar"); fi
    done
    if [ "$out" = "$t/classes" ] && [ -d "$d/res" ]; then
        # aapt knows no <id> tag (aapt2's short form); it reads the same id as an <item>.
        sed -i 's/<id name=/<item type="id" name=/' "$d"/res/values/*.xml
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
    fi
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A src/main/assets \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$t/generated-sources/r" -F "$t/app.apk"
printf 'android_resource_apk=%s\nandroid_custom_package=zenvitec.videobackgroundchnager\n' "$t/app.apk" \
    >"$t/test-classes/com/android/tools/test_config.properties"
