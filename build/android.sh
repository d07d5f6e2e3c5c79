#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the classes of the AARs that Maven copied to target/aars on the
# class path (target/classes), then runs Debian's aapt to make R and target/resources.ap_ for Robolectric,
# and makes the hosts file and the self-signed certificate that tests use to reach the backend stand-in.
set -euo pipefail
root=$PWD; t=$root/target
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r"
res=(); pkgs=()
for a in "$t"/aars/*.aar; do
  n=$(basename "$a" .aar); d=$t/aar/$n
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; (cd "$d" && jar xf "$a")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then (cd "$t/classes" && jar xf "$j"); fi
    done
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
  # the androidx resources clash with the support library's: only their R classes are made
  case $n in com.android.support.*) [ -d "$d/res" ] && res+=(-S "$d/res") ;; esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A src/main/assets \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$t/generated-sources/r" -F "$t/resources.ap_"
printf '127.0.0.1 localhost www.marketplace.example\n' > "$t/hosts"
[ -f "$t/backend.p12" ] || keytool -genkeypair -alias backend -keyalg RSA -validity 3650 \
  -dname CN=www.marketplace.example -ext SAN=dns:www.marketplace.example -storetype PKCS12 \
  -keystore "$t/backend.p12" -storepass backend -keypass backend > /dev/null 2>&1
