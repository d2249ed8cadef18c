#!/usr/bin/env bash
# Maven puts no AAR on a class path: this fetches the Android libraries named in pom.xml (android.libs)
# without their dependencies, unpacks their classes, links the app's and their resources with aapt
# into R classes and the resource package, and writes the config Robolectric reads.
# Arguments: the library list, the local Maven repository.
set -euo pipefail
out=target/android
if [ "$(cat $out/libs.txt 2>/dev/null)" != "$1" ]; then
  rm -rf $out && mkdir -p $out/classes $out/fetch $out/assets $out/aar
  deps=""
  for line in $1; do
    for lib in $(eval echo "$line"); do
      IFS=: read -r g a v type <<< "$lib"
      deps+="<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>${type:-aar}</type>"
      deps+="<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done
  done
  echo "<project><modelVersion>4.0.0</modelVersion><groupId>fetch</groupId><artifactId>fetch</artifactId><version>1</version><dependencies>$deps</dependencies></project>" > $out/fetch/pom.xml
  mvn -q -B -Dmaven.repo.local="$2" -f $out/fetch/pom.xml org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies -DoutputDirectory=../libs
  for f in $out/libs/*; do
    if [[ $f == *.aar ]]; then
      d=$out/aar/$(basename "$f" .aar)
      unzip -q "$f" -d "$d"
      [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d $out/classes
      # aapt and its API 29 framework-res can't link API 30+ values and drawables, lStar or <id> in library
      # values; API 30+ layouts (Glance's for S+) move to v26-v29, keeping their order.
      if [ -d "$d/res" ]; then
        rm -rf "$d"/res/{values,drawable}*-v3[0-9]
        for l in "$d"/res/layout-v3[0-9]; do [ ! -d "$l" ] || mv "$l" "${l%-v*}-v$((${l##*-v} - 4))"; done
        find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -e '/android:lStar/d' -e 's/<id name=/<item type="id" name=/g' {} +
        echo "-S $d/res" >> $out/aapt-res.txt
      fi
      [ ! -s "$d/R.txt" ] || sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" >> $out/packages.txt
    else
      unzip -qo "$f" -d $out/classes
    fi
  done
  echo "$1" > $out/libs.txt
fi
rm -rf $out/gen && mkdir -p $out/gen
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $(cat $out/aapt-res.txt) \
  --extra-packages "$(sort -u $out/packages.txt | paste -sd:)" -J $out/gen -F $out/resources.ap_
javac -nowarn -d $out/classes $(find $out/gen -name '*.java')
rm -rf target/classes && cp -r $out/classes target/classes
mkdir -p target/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\nandroid_custom_package=com.example.promptdesk\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$out/resources.ap_" "$PWD/$out/assets" > target/test-classes/com/android/tools/test_config.properties
