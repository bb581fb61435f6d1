#!/usr/bin/env bash
# Build step run by Maven at generate-sources (see pom.xml): unpacks the AARs that Maven copied to
# target/aars, puts their classes on the class path (target/classes), and runs Debian's aapt over the
# app's resources and the AARs' resources to make the R classes and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/aar-classes $T/generated-sources/r
res_args=() pkgs=(com.zenmeria.pmpmapsdk com.zenmeria.arsignagecamerasdk hk.com.pelvovio.loyaltysdk)
for aar in $T/aars/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -qo "$jar" 2>/dev/null -x 'META-INF/*' -d $T/aar-classes || [ $? -eq 11 ]; }
    done
  fi
  # androidx AARs give classes only (play-services 17 refers to them); their resources repeat the support library's.
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && [[ $(basename "$d") != androidx.* ]]; then
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
cp -r $T/aar-classes/. $T/classes/
# The app's assets and the AARs' (libphonenumber's metadata), merged for aapt and Robolectric.
rm -rf $T/assets; mkdir -p $T/assets
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
for d in $T/aars/*/; do [ -d "$d/assets" ] && cp -r "$d/assets/." $T/assets/; done
assets=(-A $T/assets)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
# aapt writes Manifest.java only for <permission> entries; the tree's own Manifest.java stays the one compiled.
find $T/generated-sources/r -name Manifest.java -delete
