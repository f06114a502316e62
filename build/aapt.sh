#!/usr/bin/env bash
# Unpacks the AAR libraries (classes on the class paths, res/ to aapt) and runs Debian's aapt,
# which writes R for the app and every library package and the resource package Robolectric loads.
set -euo pipefail
base=$1; target=$2
unpack() { # $1 aar folder, $2 where the classes go
  for aar in "$target/$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aars/$(basename "$aar" .aar)"
    mkdir -p "$dir" "$2"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2" -x 'META-INF/*'
    if [ "$1" = aar-files ]; then
      [ -d "$dir/res" ] && res+=(-S "$dir/res")
      [ -d "$dir/assets" ] && res+=(-A "$dir/assets")
      pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
      pkgs="${pkgs:+$pkgs:}$pkg"
    fi
  done
}
res=(); pkgs=
unpack aar-files "$target/classes"
unpack test-aar-files "$target/test-aar-classes"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res[@]}" \
  -J "$target/generated-sources/r" --extra-packages "$pkgs" -F "$target/resources.ap_"
