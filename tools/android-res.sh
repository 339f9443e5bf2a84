#!/bin/sh
# Run by exec-maven-plugin in generate-sources with $1 = ${project.build.directory}, after
# dependency:build-classpath wrote the AAR files to $1/aar/main.txt (compile+runtime) and
# $1/aar/test.txt (test only).
# 1. unpacks each AAR into target/aar/, its classes.jar into target/classes (test: test-classes)
# 2. aapt1: R.java for the app package and every AAR package, and target/resources.ap_
# 3. writes com/android/tools/test_config.properties for Robolectric
set -eu
target=$(cd "$1" && pwd)
base=$(pwd)
manifest=$base/src/main/AndroidManifest.xml
framework=/usr/share/android-framework-res/framework-res.apk
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

unpack() { # unpack <list-file> <classes-dir>; prints the unpacked AAR dirs
  for aar in $(tr ':' ' ' < "$1"); do
    dir=$target/aar/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
      unzip -qo "$aar" -d "$dir"
      # aapt1 does not know the aapt2 shorthand <id name="x"/>
      find "$dir" -path '*/res/values*' -name '*.xml' -exec \
        sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qou "$jar" -d "$2"; fi
    done
    echo "$dir"
  done
}
main_dirs=$(unpack "$target/aar/main.txt" "$target/classes")
unpack "$target/aar/test.txt" "$target/test-classes" > /dev/null

apk=$target/resources.ap_
# main.txt is only rewritten when the dependency set changes: rerun aapt only on a change
if [ ! -f "$apk" ] || [ -n "$(find "$manifest" "$base/src/main/res" "$target/aar/main.txt" -newer "$apk")" ]; then
  set -- -S "$base/src/main/res"                  # app first: leftmost -S wins
  extra=
  for dir in $main_dirs; do
    p=$(pkg_of "$dir/AndroidManifest.xml")
    case ":$extra:" in *":$p:"*) ;; *) extra=$extra:$p ;; esac
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then set -- "$@" -S "$dir/res"; fi
  done
  if [ -d "$base/src/main/assets" ]; then set -- "$@" -A "$base/src/main/assets"; fi
  rm -rf "$target/generated-sources/r"
  mkdir -p "$target/generated-sources/r"
  aapt package -f -m --auto-add-overlay -M "$manifest" -I "$framework" "$@" \
    --extra-packages "${extra#:}" -J "$target/generated-sources/r" -F "$apk"
fi

props=$target/generated-test-resources/com/android/tools
mkdir -p "$props"
cat > "$props/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$apk
android_custom_package=$(pkg_of "$manifest")
PROPS
