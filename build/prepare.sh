#!/bin/bash
# Unpacks the AARs onto the class path, runs Debian's aapt (R classes and the resource package for
# Robolectric), writes Robolectric's test_config.properties and the backend replacement's TLS keys.
set -e
FRAMEWORK_RES="${1:-/usr/share/android-framework-res/framework-res.apk}"
ROOT="$(pwd)"
T="$ROOT/target"
mkdir -p "$T/classes" "$T/test-classes" "$T/aar-unpacked" "$T/generated-sources/aapt"

unpack() { # $1 = folder of AARs, $2 = class folder
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name="$(basename "$aar" .aar)"
    dir="$T/aar-unpacked/$name"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
      for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -e "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
      done
    fi
  done
}
unpack "$T/aars/main" "$T/classes"
unpack "$T/aars/test" "$T/test-classes"

# Resources of the androidx and Shimmer AARs (the old support library gives its classes only).
RES_ARGS=()
PACKAGES=()
for dir in "$T"/aar-unpacked/*; do
  name="$(basename "$dir")"
  case "$name" in support-*|customview-28*|viewpager-28*|coordinatorlayout-*|drawerlayout-28*|slidingpanelayout-*|interpolator-*|swiperefreshlayout-*|asynclayoutinflater-*|cursoradapter-*|documentfile-*|localbroadcastmanager-*|print-*|loader-28*|versionedparcelable-28*|runtime-1.1.1|livedata-*1.1.1|viewmodel-1.1.1|collections-*) continue;; esac
  [ -f "$dir/AndroidManifest.xml" ] || continue
  [ -f "$dir/test-only" ] && continue
  pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  [ -n "$pkg" ] && PACKAGES+=("$pkg")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    if [ ! -f "$dir/.res-fixed" ]; then
      find "$dir/res" -name '*.xml' -exec sed -i -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' -e '/<attr name="android:lStar"\/>/d' {} +
      touch "$dir/.res-fixed"
    fi
    RES_ARGS+=(-S "$dir/res")
  fi
done
mkdir -p "$ROOT/src/main/res" "$ROOT/src/main/assets"
# BaseActivity reads com.joe.joevideolib.R.string.app_name: aapt gives that package the app's R too.
PACKAGES+=(com.joe.joevideolib)
EXTRA="$(IFS=:; echo "${PACKAGES[*]}")"
rm -rf "$T/generated-sources/aapt" && mkdir -p "$T/generated-sources/aapt"
aapt package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" "${RES_ARGS[@]}" \
  -A "$ROOT/src/main/assets" -I "$FRAMEWORK_RES" -J "$T/generated-sources/aapt" -F "$T/resources.ap_" \
  ${EXTRA:+--extra-packages "$EXTRA"}

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.thevoicelover2.app
EOF

# TLS for the backend replacement: one key with every host name of stubs/hosts, trusted by the test JVM.
if [ -f "$ROOT/stubs/hosts" ] && [ ! -f "$T/stub-server.jks" ]; then
  SAN="$(awk '!/^#/ && NF>1 {for (i=2;i<=NF;i++) printf "dns:%s,", $i}' "$ROOT/stubs/hosts")ip:127.0.0.1"
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=localhost" \
    -ext "SAN=$SAN" -keystore "$T/stub-server.jks" -storepass changeit -keypass changeit -noprompt >/dev/null
  keytool -exportcert -alias server -keystore "$T/stub-server.jks" -storepass changeit -file "$T/stub-server.crt" >/dev/null
  rm -f "$T/stub-trust.jks"
  keytool -importcert -alias server -file "$T/stub-server.crt" -keystore "$T/stub-trust.jks" -storepass changeit -noprompt >/dev/null
fi
