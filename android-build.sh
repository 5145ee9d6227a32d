#!/usr/bin/env bash
# Android build steps Maven cannot do itself. Run by maven-antrun-plugin in generate-sources.
#  1. unzip each AAR (copied by maven-dependency-plugin into target/aar-files) into target/aars/<name>/
#  2. extract each AAR's classes.jar (+ libs/*.jar) into target/classes, so that Kotlin compile and tests see them
#  3. compile app + AAR resources with aapt (Android 10's aapt 1, Debian package 'aapt') against
#     Debian's framework-res.apk, producing target/android/resources.apk and R.java for the app
#     package plus every AAR's package (--extra-packages)
#  4. write target/android/AndroidManifest.xml and test_config.properties for Robolectric
#  5. write the app's BuildConfig (BASE_URL from the Maven property sa4s.base.url), as Android's build would
set -euo pipefail
BASE=${1:?basedir}; PKG=${2:?app package}; BASE_URL=${3:?base url}
T="$BASE/target"
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

x() { # x ARCHIVE DESTDIR : extract all but META-INF/MANIFEST.MF (unzip if installed, else the JDK's jar)
  local a=$1 d=$2; mkdir -p "$d"
  if command -v unzip >/dev/null; then unzip -qo "$a" -d "$d" -x 'META-INF/MANIFEST.MF'
  else (cd "$d" && jar xf "$a" && rm -f META-INF/MANIFEST.MF); fi
}

rm -rf "$T/aars" "$T/android" "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/android" "$T/generated-sources/r" "$T/classes" "$T/test-classes"
RES_ARGS=(); PKGS=()
for aar in "$T"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  d="$T/aars/$name"; x "$aar" "$d"
  if [ -f "$d/classes.jar" ]; then x "$d/classes.jar" "$T/classes"; fi
  for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then x "$j" "$T/classes"; fi; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt 1 predates some aapt2 syntax that AARs built by AGP 8 use; rewrite it:
    #   <id name="x"/>  ->  <item name="x" type="id"/>
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' {} +
    RES_ARGS+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ] && [ "$p" != "$PKG" ] && [ -s "$d/R.txt" ]; then PKGS+=("$p"); fi
done
# Attributes newer than Android 10 (framework-res here is API 29), e.g. android:lStar (API 31) from androidx.core:
#  - inside <declare-styleable>: <attr name="android:X"/> -> <attr name="android_X" format=...>, which keeps the
#    R.styleable field name (Foo_android_X) that the library's bytecode reads
#  - <item name="android:X">..</item> in styles/themes and android:X="..." attributes in XML files: dropped
aapt dump resources "$FRAMEWORK" | sed -n 's/.*spec resource 0x0101[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\).*/\1/p' | sort -u > "$T/android/framework-attrs.txt"
RES_DIRS=(); for ((i=1; i<${#RES_ARGS[@]}; i+=2)); do RES_DIRS+=("${RES_ARGS[$i]}"); done
grep -rhoE '(name="android:[A-Za-z0-9_]+"|android:[A-Za-z0-9_]+=)' "${RES_DIRS[@]}" 2>/dev/null \
  | sed -E 's/^name="android:([A-Za-z0-9_]+)"$/\1/; s/^android:([A-Za-z0-9_]+)=$/\1/' | sort -u > "$T/android/used-attrs.txt"
MISSING=$(comm -23 "$T/android/used-attrs.txt" "$T/android/framework-attrs.txt")
if [ -n "$MISSING" ]; then
  echo "android attributes unknown to this framework-res, rewritten or dropped:" $MISSING
  FMT='reference|string|integer|boolean|color|float|dimension|fraction'
  for a in $MISSING; do
    grep -rlE "android:$a\b" "${RES_DIRS[@]}" | while read -r f; do
      sed -i -E \
        -e "s#<attr name=\"android:$a\"[[:space:]]*/>#<attr name=\"android_$a\" format=\"$FMT\"/>#g" \
        -e "/<item name=\"android:$a\"/d" \
        -e "s#[[:space:]]android:$a=\"[^\"]*\"##g" "$f"
    done
  done
fi
# References to framework resources newer than API 29, e.g. @android:color/system_neutral1_1000 (API 31)
# in material3 1.5's res/values-v31: drop those (single-line) items; the unqualified values/ default stays
aapt dump resources "$FRAMEWORK" | sed -n 's/.*spec resource 0x01[0-9a-f]* android:\([a-z]*\/[A-Za-z0-9_.]*\).*/\1/p' | sort -u > "$T/android/framework-resources.txt"
grep -rhoE '@android:[a-z]+/[A-Za-z0-9_.]+' "${RES_DIRS[@]}" 2>/dev/null | sed 's/^@android://' | sort -u > "$T/android/used-framework-refs.txt"
MISSING_REFS=$(comm -23 "$T/android/used-framework-refs.txt" "$T/android/framework-resources.txt")
if [ -n "$MISSING_REFS" ]; then
  echo "framework resources unknown to this framework-res, items using them dropped:" $MISSING_REFS
  for r in $MISSING_REFS; do
    grep -rlF "@android:$r" "${RES_DIRS[@]}" | while read -r f; do
      case "$f" in */values*/*.xml) sed -i "\#@android:$r\b#d" "$f" ;;
                   *) echo "WARNING: $f uses @android:$r outside values/: left as is" >&2 ;; esac
    done
  done
fi
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
echo "aapt: ${#RES_ARGS[@]} res args, extra packages: $EXTRA"
# The manifest aapt compiles into resources.apk (Robolectric reads the binary one there) and the
# text copy named in test_config.properties: the app's, plus the <activity> that androidx.compose.ui:ui-test-manifest
# declares (androidx.activity.ComponentActivity, which createComposeRule() launches). Other libraries'
# manifest entries (providers such as androidx.startup's, services, receivers) are NOT merged.
TEST_ACTS=""
for m in "$T"/aars/ui-test-manifest-*/AndroidManifest.xml; do
  [ -f "$m" ] && TEST_ACTS+=$(awk '/<activity/{on=1} on{print} on&&/\/>|<\/activity>/{on=0}' "$m")
done
if [ -n "$TEST_ACTS" ]; then
  awk -v acts="$TEST_ACTS" '/<\/application>/{print acts} {print}' "$BASE/src/main/AndroidManifest.xml" > "$T/android/AndroidManifest.xml"
else
  cp "$BASE/src/main/AndroidManifest.xml" "$T/android/AndroidManifest.xml"
fi
APP_RES=(); [ -d "$BASE/src/main/res" ] && APP_RES=(-S "$BASE/src/main/res")
aapt package -f -m --auto-add-overlay \
  -M "$T/android/AndroidManifest.xml" \
  "${APP_RES[@]}" "${RES_ARGS[@]}" \
  -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" \
  -F "$T/android/resources.apk" \
  --extra-packages "$EXTRA"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$T/android/AndroidManifest.xml
android_resource_apk=$T/android/resources.apk
android_custom_package=$PKG
PROPS
mkdir -p "$T/generated-sources/r/${PKG//.//}"
cat > "$T/generated-sources/r/${PKG//.//}/BuildConfig.java" <<JAVA
package $PKG;

public final class BuildConfig {
  public static final String BASE_URL = "$BASE_URL";
}
JAVA
