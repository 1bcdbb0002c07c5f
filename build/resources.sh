#!/usr/bin/env bash
# Unpacks the AAR dependencies, makes every R with Debian's aapt and tells Robolectric where the resources are.
set -euo pipefail
T=target
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar-x"

res_args=()
pkgs=kr.co.torvotro.webhard.filecitystreaming4
unpack() {  # unpack <aar> <classes dir>
    local d="$T/aar-x/$(basename "$1" .aar)"
    rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$1" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$2" -x 'META-INF/*'; fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        # Debian's aapt knows <item type="id"> only, not the short <id> tag
        grep -rl '<id name=' "$d/res" | xargs -r sed -i 's|<id name=|<item type="id" name=|g' || true
        res_args+=(-S "$d/res")
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
}
for a in "$T"/aars/*.aar; do unpack "$a" "$T/classes"; done
for a in "$T"/test-aars/*.aar; do unpack "$a" "$T/test-classes"; done

# aapt reads the table of android-all 12 (the one of 15 is in a format it cannot read).
fw="$T/framework/framework-res.apk"
if [ ! -f "$fw" ]; then
    rm -rf "$T/framework/x" && mkdir -p "$T/framework/x"
    unzip -q -o "$T/framework/android-all-12.jar" AndroidManifest.xml resources.arsc -d "$T/framework/x"
    (cd "$T/framework/x" && zip -q -0 ../framework-res.apk AndroidManifest.xml resources.arsc)
fi

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    --extra-packages "$pkgs" -I "$fw" -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=tv.torvotro.webhard.filecitystreaming5
PROPS

# Host stand-ins (stubs/host): the hosts file, the stand-in server's certificate and an empty libmnat.so.
h="$T/host"
mkdir -p "$h"
{ cat stubs/host/hosts; echo "127.0.0.1 $(hostname)"; } > "$h/hosts"
if [ ! -f "$h/truststore.p12" ]; then
    san="$(awk '!/^#/ { for (i = 2; i <= NF; i++) printf "dns:%s,", $i }' stubs/host/hosts)ip:127.0.0.1"
    rm -f "$h/keystore.p12"
    keytool -genkeypair -keystore "$h/keystore.p12" -storetype PKCS12 -storepass standin -alias standin \
        -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin -ext "SAN=$san"
    keytool -exportcert -keystore "$h/keystore.p12" -storepass standin -alias standin -rfc -file "$h/standin.crt"
    keytool -importcert -noprompt -keystore "$h/truststore.p12" -storetype PKCS12 -storepass standin \
        -alias standin -file "$h/standin.crt"
fi
# System.loadLibrary("mnat") needs a library; its natives are given by standin.ShadowJNICall.
[ -f "$h/libmnat.so" ] || gcc -shared -o "$h/libmnat.so" -x c /dev/null
