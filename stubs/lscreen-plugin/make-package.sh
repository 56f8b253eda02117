#!/bin/sh
# Stands in for the launcher plugin project's build: makes the plugin package that PluginManager
# installs (LScreen.apk) from this folder's manifest and resources, with the given version, signed
# with a throwaway key made for this run. That key is not the one whose certificate PluginManager
# accepts (no such key is here), so the loader refuses this package as an update.
# The package holds no classes.dex: there is no dex compiler on this machine. The stand-in's
# classes (InnerLScreenFactory, InnerLScreen) are in stubs/java and compiled with the app; the
# plugin class loader finds them through its parent.
#   sh stubs/lscreen-plugin/make-package.sh VERSION_CODE VERSION_NAME OUT.apk
# Made with it: stubs/lscreen-plugin/LScreen.apk (1, 1.0) and stubs/lscreen-server/LScreen-2.apk (2, 2.0).
set -e
[ $# -eq 3 ] || { echo "usage: $0 VERSION_CODE VERSION_NAME OUT.apk" >&2; exit 2; }
D=$(cd "$(dirname "$0")" && pwd)
K=$(mktemp -d)
trap 'rm -rf "$K"' EXIT
aapt package -f -M "$D/AndroidManifest.xml" -S "$D/res" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --version-code "$1" --version-name "$2" --min-sdk-version 16 --target-sdk-version 25 -F "$K/unsigned.apk"
keytool -genkeypair -keystore "$K/key.p12" -storetype PKCS12 -storepass standin -alias standin \
  -keyalg RSA -keysize 2048 -validity 10000 -dname "CN=Stand-in launcher plugin" >/dev/null 2>&1
jarsigner -keystore "$K/key.p12" -storepass standin -digestalg SHA-256 -sigalg SHA256withRSA \
  -signedjar "$3" "$K/unsigned.apk" standin >/dev/null
