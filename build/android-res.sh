#!/bin/sh
# Run by exec-maven-plugin at generate-sources (see pom.xml); $1 = class path holding jetifier-processor.
# Maven puts no AAR on a class path, so:
#  1. jetify the non-AndroidX AARs (some still reference android.support.*) and ARouter's annotation processor;
#  2. explode each AAR listed by dependency:build-classpath: its classes.jar (and libs/*.jar) go into
#     target/classes, test-scope AARs into target/test-classes;
#  3. link src/main/res (and src/main/assets) and every AAR's res/ with aapt against the API 29 framework-res,
#     writing R.java for the app, for every package in PKGS and for each AAR package, and target/resources.ap_
#     (Robolectric loads it, see src/test/resources/com/android/tools/test_config.properties).
set -eu
T=target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
RES="-S src/main/res"
PKGS="com.tencent.base:com.tencent.ocr.sdk:com.tencent.ocr:com.tencent.tmf:com.tencent.map:com.tencent.tmf.push"  # R packages the code imports besides the manifest's
rm -rf $T/aars $T/generated-sources/r
mkdir -p $T/aars $T/jetified $T/generated-sources/r $T/classes $T/test-classes

# 1. jetify: non-androidx AARs are read from target/jetified/ from here on
pairs="" ; list=""
for aar in $(tr ':' ' ' < $T/aars-main.txt); do
  case "$aar" in
    */androidx/*) list="$list $aar" ;;
    *) out=$T/jetified/$(basename "$aar"); list="$list $out"
       [ "$out" -nt "$aar" ] || pairs="$pairs $aar $out" ;;
  esac
done
[ -z "$pairs" ] || java -cp "$1" build/Jetify.java $pairs

# ARouter's annotation processor looks up android.support.v4.app.Fragment: jetify it, as Gradle does
mkdir -p $T/processor
for j in $(echo "$1" | tr ':' ' '); do
  case "$j" in
    */arouter-compiler-*) [ $T/processor/arouter-compiler.jar -nt "$j" ] || java -cp "$1" build/Jetify.java "$j" $T/processor/arouter-compiler.jar ;;
    */arouter-annotation-*|*/javapoet-*|*/commons-lang3-*|*/commons-collections4-*|*/fastjson-*)
      cp "$j" $T/processor/$(basename "$j" | sed 's/-[0-9][0-9.]*\.jar$/.jar/') ;;
  esac
done

# 2. explode
explode() { # $1: AAR paths, $2: where their classes go
  for aar in $1; do
    d=$T/aars/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
    [ "$2" = "$T/classes" ] || continue
    if [ -d "$d/res" ]; then
      # aapt2 shorthand <id name="x"/> is unknown to aapt (v1): spell it <item type="id" .../>
      find "$d/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g; s#</id>#</item>#g' {} +
      RES="$RES -S $d/res"
    fi
    # a library whose R.txt lists symbols references its own <package>.R at run time
    if [ -s "$d/R.txt" ]; then
      PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    fi
  done
}
explode "$list" $T/classes
explode "$(tr ':' ' ' < $T/aars-test.txt)" $T/test-classes

# 3. link
ASSETS=""; [ ! -d src/main/assets ] || ASSETS="-A src/main/assets"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" $RES \
  --extra-packages "$PKGS" \
  $ASSETS -J $T/generated-sources/r -F $T/resources.ap_
