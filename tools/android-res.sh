#!/usr/bin/env bash
# Build step run by Maven (generate-sources): links the app's and the libraries' resources with
# Debian's aapt into target/app.ap_, writes the libraries' R classes, unpacks each AAR's classes
# into target/classes, and writes what Robolectric and the stub backend read at test time.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_R=$T/generated-sources/r/com/zalvonia/amarrechargebot/R.java

rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/generated-sources/r $T/stub $T/test-classes/com/android/tools

res_args=()
packages=()
for aar in $T/aar/*.aar; do
    dir=$T/aar-x/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes
    if [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ]; then
        # What aapt 1 can't read in these libraries (shared/ANDROID.md).
        find "$dir/res" -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#"@id/#"@+id/#g' \
            -e 's#(<attr) format="[^"]*" (name="android:[^"]*")#\1 \2#g' \
            -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
            -e '/<attr name="android:lStar"\/>/d' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
for jar in $T/aar/*.jar; do
    unzip -q -o "$jar" -d $T/classes
done

# aapt 1 wants attr as type 1, which R.java gives anim: link anim as type 3 with attr pinned to 1,
# then swap the two types in the linked table and in the library R classes.
rm -rf $T/app-res && cp -r src/main/res $T/app-res
sed -i -e 's/\(type="anim" .*id="\)0x7f01/\10x7f03/' \
    -e 's#<resources>#<resources><public type="attr" name="actionBarSize" id="0x7f010000" />#' \
    $T/app-res/values/public.xml
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S $T/app-res "${res_args[@]}" \
    -I $FRAMEWORK -J $T/generated-sources/r --extra-packages "$extra" -F $T/app.ap_
python3 tools/swap-res-types.py $T/app.ap_ 1 3
find $T/generated-sources/r -name R.java -exec sed -i -e 's/0x7f01/0xSWAP/g' -e 's/0x7f03/0x7f01/g' -e 's/0xSWAP/0x7f03/g' {} +
# The app's own R class is the committed one.
rm -f "$APP_R"

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.zalvonia.amarrechargebot
PROPS

# The stub backend's certificate (also the JVM's trust store) and the host names it answers for.
if [ ! -f $T/stub/keystore.p12 ]; then
    keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
        -dname CN=backend.example -ext SAN=dns:backend.example,dns:admin.backend.example \
        -keystore $T/stub/keystore.p12 -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
fi
echo "127.0.0.1 localhost backend.example admin.backend.example" > $T/stub/hosts
