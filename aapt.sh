#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that Maven copied into target/aar-files onto the
# class paths, then has Debian's aapt make R and the resources.ap_ that Robolectric loads.
set -e
cd "$(dirname "$0")"
top=$PWD/target
res=() pkgs=()
for scope in main test; do
  out=$top/classes; [ $scope = test ] && out=$top/test-classes
  mkdir -p "$out"
  for aar in "$top"/aar-files/$scope/*.aar; do
    name=$(basename "$aar" .aar)
    [ $scope = test ] && [ -e "$top/aar-files/main/$name.aar" ] && continue
    dir=$top/aar/$name
    rm -rf "$dir"; mkdir -p "$dir"; (cd "$dir" && jar xf "$aar")
    for lib in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$lib" ] && (cd "$out" && jar xf "$lib")
    done
    rm -rf "$out/META-INF"
    if [ $scope = main ] && [ -n "$(ls "$dir/res" 2>/dev/null)" ]; then
      res+=(-S "$dir/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
mkdir -p "$top/generated-sources/r" "$top/android"
aapt package -f -m --auto-add-overlay --custom-package com.prilaza.bodyshapephotoeditor \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J "$top/generated-sources/r" -F "$top/android/resources.ap_"
