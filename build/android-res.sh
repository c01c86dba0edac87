#!/usr/bin/env bash
# Run by Maven at generate-sources (no Android Gradle Plugin here): puts each AAR's classes on the
# class path, has Debian's aapt make the R classes and the compiled resources, and tells Robolectric
# where they are.
set -euo pipefail
out=target; gen=$out/generated-sources/r; classes=$out/classes
rm -rf "$gen" "$out/aar-x"; mkdir -p "$gen" "$classes" "$out/aar-x"
res=(); packages=com.vzan.lib_base
for aar in "$out"/aars/*.aar; do
  dir=$out/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    # aapt (v1) rejects <id name="x"/> in values
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    res+=(-S "$dir/res")
    packages+=:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  fi
done
aapt package -f -m --auto-add-overlay -J "$gen" -F "$out/resources.ap_" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages"
javac -nowarn -d "$classes" $(find "$gen" -name '*.java')
mkdir -p "$classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.norvovia\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$out/resources.ap_" > "$classes/com/android/tools/test_config.properties"
