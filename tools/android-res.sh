#!/usr/bin/env bash
# Android resource step, run by Maven (exec-maven-plugin, phase generate-sources):
#   android-res.sh <basedir> <target> <main-aars.txt> <test-aars.txt>
# The two lists come from maven-dependency-plugin:build-classpath (includeTypes=aar).
# 1. unzip every AAR into target/aar/<name>/ (once) and rewrite its res/ for aapt1
# 2. main AARs' classes.jar (+ libs/*.jar) -> target/classes, test-only AARs' -> target/test-classes
# 3. aapt: target/generated-sources/r/<app>/R.java, target/resources.ap_; library R classes
#    (androidx.appcompat.R, ...) are generated as empty subclasses of the app's R classes
# 4. target/test-classes/com/android/tools/test_config.properties for Robolectric
# Needs Debian's aapt and android-framework-res (API 29 framework-res.apk).
set -euo pipefail
BASE=$1 T=$2 MAIN_LIST=$3 TEST_LIST=$4
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && [ -f "$FW" ] ||
  { echo "android-res: needs aapt + $FW: apt-get install -y aapt android-framework-res" >&2; exit 1; }
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
GEN=$T/generated-sources/r

# --- up to date? (inputs: AAR lists, manifest, res/, assets/, this script)
STAMP=$( { echo "$T"; cat "$MAIN_LIST" "$TEST_LIST" "$0"; find "$MANIFEST" "$BASE/src/main/res" "$BASE/src/main/assets" \
           -type f -printf '%p %T@ %s\n' 2>/dev/null | sort || true; } | md5sum)
if [ -f "$T/resources.ap_" ] && [ -d "$GEN" ] && [ "$(cat "$T/android-res.stamp" 2>/dev/null)" = "$STAMP" ]; then
  echo "android-res: up to date"; exit 0
fi

split() { tr ':' '\n' < "$1" | sed '/^$/d'; }
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools"
FW_ATTRS=$T/aar/framework-attrs.txt
[ -s "$FW_ATTRS" ] || aapt dump resources "$FW" 2>/dev/null |
  sed -n 's/.*spec resource 0x[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\):.*/\1/p' | sort -u > "$FW_ATTRS"

aapt2_to_aapt1() { # $1 = an AAR's res/. AARs are written for aapt2; make them digestible for aapt1
  # framework-res.apk is API 29: drop -v30+ folders (material's color-v31/values-v31 use API 31 colours)
  find "$1" -mindepth 1 -maxdepth 1 -type d -regextype egrep -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
  # ...and framework attrs API 29 lacks (core: <attr name="android:lStar"/>); fixed up in R.java below
  local a
  for a in $(grep -rhoE '(name="android:[A-Za-z0-9_]+"|android:[A-Za-z0-9_]+=)' "$1" |
             sed -E 's/(name="android:|android:|"|=)//g' | sort -u | comm -13 "$FW_ATTRS" -); do
    echo "android-res: dropping android:$a (not in $FW) from $1" >&2
    echo "$a" >> "$1/../dropped-attrs.txt"
    grep -rl "android:$a\\b" "$1" | xargs -r sed -i -E \
      "s#<attr name=\"android:$a\"[^>]*/>##g; s# android:$a=\"[^\"]*\"##g; /<item name=\"android:$a\">/d"
  done
  # bare <id name="x"/>  ->  <item type="id" name="x"/>
  grep -rl '<id name=' "$1" | xargs -r sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
  # a format on a framework attr in <declare-styleable> (constraintlayout: <attr format="float" name="android:alpha"/>)
  grep -rl 'name="android:' "$1" | xargs -r sed -i -E \
    's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g; s#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g'
  # "@id/x" used before its "@+id/x" in a layout (material): declare at every use
  find "$1" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  # fractions in <dimen> (material: <dimen name="m3_fab_corner_size">30%</dimen>)
  grep -rl '%</dimen>' "$1" | xargs -r sed -i -E \
    's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
  # <macro name="m">value</macro> (material): expand every @macro/m, then drop the definitions
  local v="$1/values/values.xml"
  if [ -f "$v" ] && grep -q '<macro ' "$v"; then
    sed -n -E 's#.*<macro name="([^"]+)">([^<]*)</macro>.*#s|@macro/\1([<"])|\2\\1|g#p' "$v" > "$1/../macros.sed"
    sed -i '/<macro /d' "$v"
    grep -rl '@macro/' "$1" | xargs -r sed -i -E -f "$1/../macros.sed"
  fi
}
unpack() { # $1 = .aar -> prints the folder it is unpacked into
  # group folder in the name: play's core-1.9.0.aar and androidx's core-1.9.0.aar differ
  local d="$T/aar/$(basename "$(dirname "$(dirname "$(dirname "$1")")")")-$(basename "$1" .aar)"
  if [ ! -f "$d/.unpacked" ] || [ "$1" -nt "$d/.unpacked" ]; then
    rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$1" -d "$d"
    if [ -d "$d/res" ]; then aapt2_to_aapt1 "$d/res"; fi
    touch "$d/.unpacked"
  fi
  echo "$d"
}
classes_into() { # $1 = unpacked AAR, $2 = classes folder
  local j; for j in "$1/classes.jar" "$1"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi
  done
}

RES=(-S "$BASE/src/main/res") PKGS=()
for aar in $(split "$MAIN_LIST"); do
  d=$(unpack "$aar")
  classes_into "$d" "$T/classes"
  if [ -d "$d/res" ]; then RES+=(-S "$d/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # a library needs an R class only if its bytecode uses one
  # (grep -c, not -q: -q exits early, unzip dies of SIGPIPE, and pipefail makes that "not found")
  if [ -f "$d/classes.jar" ] && [ "$(unzip -p "$d/classes.jar" | grep -ac "${pkg//.//}/R\\$")" != 0 ]; then
    PKGS+=("$pkg")
  fi
done
for aar in $(comm -13 <(split "$MAIN_LIST" | sort) <(split "$TEST_LIST" | sort)); do
  classes_into "$(unpack "$aar")" "$T/test-classes"   # androidx.test:monitor etc.
done

ASSETS=(); if [ -d "$BASE/src/main/assets" ]; then ASSETS=(-A "$BASE/src/main/assets"); fi
rm -rf "$GEN" && mkdir -p "$GEN"
# -S order = precedence: app first, then the AARs; --auto-add-overlay lets them overlap
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$MANIFEST" -I "$FW" \
  "${RES[@]}" "${ASSETS[@]}" -J "$GEN" -F "$T/resources.ap_"
APP_R=$GEN/${APP_PKG//.//}/R.java

# library bytecode reads R.styleable.<S>_android_<attr> for dropped attrs (core:
# ColorStateListItem_android_lStar): alias it to the same-named app attr's index (<S>_lStar)
for a in $(cat "$T"/aar/*/dropped-attrs.txt 2>/dev/null | sort -u); do
  sed -i -E "s#^( *)public static final int ([A-Za-z0-9_]+)_$a = ([0-9]+);#&\n\1public static final int \2_android_$a = \3;#" "$APP_R"
done

# library R classes: un-final the app's R.<type> classes and extend them; the JVM resolves
# androidx.appcompat.R$id.foo through the superclass (1 R.java instead of ~20 copies of 2 MB)
sed -i 's/public static final class \([a-z_]*\) {/public static class \1 {/' "$APP_R"
TYPES=$(sed -n 's/^ *public static class \([a-z_]*\) {/\1/p' "$APP_R")
for pkg in "${PKGS[@]}"; do
  [ "$pkg" = "$APP_PKG" ] && continue
  mkdir -p "$GEN/${pkg//.//}"
  { echo "package $pkg;"; echo "public final class R {"
    for t in $TYPES; do echo "  public static final class $t extends $APP_PKG.R.$t {}"; done
    echo "}"; } > "$GEN/${pkg//.//}/R.java"
done

# BuildConfig (Gradle would write it); skipped when the app keeps its own
if [ ! -f "$BASE/src/main/java/${APP_PKG//.//}/BuildConfig.java" ]; then
  vc=$(sed -n 's/.*android:versionCode="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
  vn=$(sed -n 's/.*android:versionName="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
  cat > "$GEN/${APP_PKG//.//}/BuildConfig.java" <<EOF
package $APP_PKG;
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "$APP_PKG";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = ${vc:-1};
  public static final String VERSION_NAME = "${vn:-1.0}";
}
EOF
fi

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
EOF
echo "$STAMP" > "$T/android-res.stamp"
echo "android-res: $(( ${#RES[@]} / 2 )) res folders -> $T/resources.ap_; R for $APP_PKG + ${#PKGS[@]} libraries: ${PKGS[*]}"
