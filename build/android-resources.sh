#!/usr/bin/env bash
# Unpacks the Android libraries (AARs) onto the class path and runs aapt v1: R.java for the app's
# R packages and every library package, and the resource package Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/generated-sources/r

unpack() { # $1: folder of AARs, $2: class output folder, $3: unpacked AAR folder
  mkdir -p "$3"
  find "$1" -name '*.aar' 2>/dev/null | sort | while read -r aar; do
    x="$3/$(dirname "${aar#$1/}" | tr / _)"
    if [ ! -d "$x" ] || [ "$aar" -nt "$x" ]; then
      rm -rf "$x"; mkdir -p "$x"; unzip -q -o "$aar" -d "$x"
    fi
    for jar in "$x/classes.jar" "$x"/libs/*.jar; do
      if [ -f "$jar" ]; then
        unzip -qq -o "$jar" -x 'META-INF/MANIFEST.MF' -d "$2" >/dev/null 2>&1 || [ $? -eq 11 ]
      fi
    done
  done
}
unpack $T/aars $T/classes $T/aar-x
unpack $T/aars-test $T/test-classes $T/aar-test-x

# The ids of R$id.java keep their values: an overlay declares and pins each of them.
ids=$T/id-overlay/values
mkdir -p $ids
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  sed -nE 's/^\s*public static final int (\w+) = ([0-9]+);.*/\1 \2/p' 'src/main/java/com/zalnevan/clean/master/R$id.java' |
    while read -r name value; do
      printf '    <item type="id" name="%s"/>\n    <public type="id" name="%s" id="0x%08x"/>\n' "$name" "$name" "$value"
    done
  echo '</resources>'
} > $ids/ids.xml

res_args=(-S src/main/res -S $T/id-overlay)
pkgs="com.zalnevan.feedback:com.dordenia.common"
for x in $T/aar-x/*/; do
  [ -d "$x/res" ] && res_args+=(-S "$x/res")
  if [ -s "$x/R.txt" ]; then
    p=$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
    pkgs="$pkgs:$p"
  fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${res_args[@]}" \
  $( [ -n "$(ls -A src/main/assets 2>/dev/null)" ] && echo "-A src/main/assets" ) \
  --custom-package com.zalnevan.clean.master --extra-packages "$pkgs" \
  -J $T/generated-sources/r -F $T/app-res.apk
