#!/usr/bin/env bash
# Unzips each AAR that Maven copied to target/aars (target/test-aars for test scope), puts its classes on
# the class path, and links the app's res with every AAR's res: target/generated-sources/r + target/resources.ap_
set -euo pipefail
framework_res="$1"
unpack() { # $1 folder of AAR folders, $2 class output folder
  mkdir -p "$2"
  for aar in "$1"/*/*.aar; do
    [ -e "$aar" ] || continue
    dir=$(dirname "$aar")
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
    done
  done
  return 0
}
unpack target/aars target/classes
unpack target/test-aars target/test-classes
res=() packages=""
for dir in target/aars/*/; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  packages="$packages${packages:+:}$package"
done
mkdir -p target/generated-sources/r src/main/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I "$framework_res" -J target/generated-sources/r -F target/resources.ap_ \
  --extra-packages "$packages"
