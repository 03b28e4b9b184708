#!/bin/bash
# Build step run by Maven (antrun, generate-sources):
#   arch: gathers the androidx lifecycle/arch classes into target/arch/all.jar (relocated by jarjar after it)
#   res:  unpacks the aars onto the class paths and makes R.java and the resource apk with Debian's aapt
set -e
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1 jar or aar, $2 folder
  mkdir -p "$2" && (cd "$2" && jar xf "$OLDPWD/$1")
}

if [ "$1" = arch ]; then
  rm -rf $T/arch/classes $T/arch/aar && mkdir -p $T/arch/classes
  for f in $T/arch/*.aar; do
    unpack "$f" "$T/arch/aar/$(basename "$f" .aar)"
    unpack "$T/arch/aar/$(basename "$f" .aar)/classes.jar" $T/arch/classes
  done
  for f in $T/arch/*.jar; do
    case "$f" in */all.jar|*/relocated.jar) continue;; esac
    unpack "$f" $T/arch/classes
  done
  rm -rf $T/arch/classes/META-INF
  (cd $T/arch/classes && jar cf ../all.jar .)
  exit 0
fi

RES=(-S src/main/res)
PKGS=()
mkdir -p $T/classes $T/test-classes
for f in $T/aars/all/*.aar; do
  name=$(basename "$f" .aar)
  dir=$T/aar/$name
  [ -d "$dir" ] || unpack "$f" "$dir"
  dest=$T/test-classes
  if [ -f "$T/aars/main/$name.aar" ]; then
    dest=$T/classes
    if [ -d "$dir/res" ]; then RES+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
      PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  fi
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$j" ] && unpack "$j" "$dest"
  done
done
rm -rf $T/classes/META-INF $T/test-classes/META-INF

mkdir -p $T/generated-sources/r
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  "${RES[@]}" -J $T/generated-sources/r ${EXTRA:+--extra-packages $EXTRA} -F $T/resources.ap_

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.rallenor.callrec
PROPS
