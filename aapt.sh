#!/bin/bash
# Run by exec-maven-plugin (generate-sources), cwd = project basedir.
# In: target/aars.txt (dependency:build-classpath, AARs only, ':'-separated).
# Out: AAR classes in target/classes, R.java in target/generated-sources/r,
#      target/resources.ap_ + test_config.properties for Robolectric (binary resources).
# Needs Debian's packages aapt, android-framework-res (API 29) and unzip.
set -euo pipefail
APP_PKG=com.talvono.gc.fairlady1
OWN_EXTRA_PKGS=com.talvono.contacts:com.talvono.shared:com.talvono.csi:com.talvono.authenticators
RES_DIRS=(src/main/res)
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
T=target

command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] ||
  { echo "aapt.sh: run: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }

# up to date? (same AAR list and no res/manifest/script change since the last run)
if cmp -s $T/aars.txt $T/aapt.stamp && [ -f $T/resources.ap_ ] &&
   [ -z "$(find "${RES_DIRS[@]}" src/main/AndroidManifest.xml "$0" -newer $T/aapt.stamp 2>/dev/null | head -1)" ]; then
  echo "aapt.sh: up to date"; exit 0
fi

rm -rf $T/aar $T/generated-sources/r; mkdir -p $T/aar $T/classes $T/generated-sources/r; : > $T/aar/rrefs.txt; : > $T/aar/pkgs.txt
S=(); for r in "${RES_DIRS[@]}"; do [ -d "$r" ] && S+=(-S "$r"); done
[ -d src/main/assets ] && S+=(-A src/main/assets)
IFS=: read -r -a AARS < $T/aars.txt || true
for aar in "${AARS[@]}"; do
  [ -n "$aar" ] || continue
  d=$T/aar/$(basename "$aar" .aar); mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  # 1. classes.jar (+ libs/*.jar) into target/classes: on the compile and test class path
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes; done
  # 2. the R classes its bytecode uses (classes.jar holds no R classes; aapt writes them)
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] &&
    { unzip -p "$j" '*.class' | grep -a -o '[A-Za-z0-9_/]*/R\$[a-z]*' >> $T/aar/rrefs.txt || true; }; done
  sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1 >> $T/aar/pkgs.txt
  [ -d "$d/assets" ] && S+=(-A "$d/assets")
  [ -d "$d/res" ] || continue
  # 3. make the res digestible for aapt1 + API 29 framework-res:
  #    drop -v30+ qualifiers (android:lStar, @android:color/system_*), ...
  for q in "$d"/res/*-v[0-9]*; do v=${q##*-v}; [ "$v" -ge 30 ] 2>/dev/null && rm -rf "$q"; done
  vals=$(find "$d/res" -path '*/values*/*.xml')
  if [ -n "$vals" ]; then
    #  ... core's ColorStateListItem android:lStar -> local attr (same R field name), ...
    #  ... <id name=x/> (aapt2 shorthand) -> <item type="id">, no format on android: attrs, % dimens ...
    sed -i -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#' \
           -e 's#<id name=#<item type="id" name=#g' \
           -e 's#<attr format="[^"]*" name="android:\([^"]*\)"#<attr name="android:\1"#g' \
           -e 's#<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#' $vals
    #  ... and expand aapt2-only <macro> (material >= 1.9)
    if grep -q '<macro ' $vals; then
      grep -h -o '<macro name="[^"]*">[^<]*</macro>' $vals |
        sed 's#<macro name="\([^"]*\)">\([^<]*\)</macro>#s|@macro/\1\\([^A-Za-z0-9_]\\)|\2\\1|g#' > "$d/macros.sed"
      find "$d/res" -name '*.xml' -exec sed -i -f "$d/macros.sed" -e '/<macro /d' {} +
    fi
  fi
  #  ... and let layouts etc. use ids before their @+id (aapt2 allows forward references)
  find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  S+=(-S "$d/res")
done
PKGS=$OWN_EXTRA_PKGS   # + each AAR package whose R some AAR bytecode references
for p in $(sort -u $T/aar/pkgs.txt); do grep -q -F "${p//.//}/R\$" $T/aar/rrefs.txt && PKGS=$PKGS:$p; done

rm -rf $T/classes/module-info.class $T/classes/META-INF/versions $T/classes/META-INF/MANIFEST.MF

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${S[@]}" \
  -I "$FRAMEWORK" --extra-packages "$PKGS" \
  -J $T/generated-sources/r -F $T/resources.ap_

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP_PKG
EOF
cp $T/aars.txt $T/aapt.stamp
echo "aapt.sh: R for $(echo "$PKGS" | tr ':' '\n' | wc -l) packages, ${#AARS[@]} AARs"
