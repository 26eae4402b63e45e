#!/bin/bash
# Unpacks the support-library AARs (Maven puts no AAR on a class path) and makes R and the
# resource file that Robolectric reads with Debian's aapt. Run by Maven (exec-maven-plugin).
set -e
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
res=(-S src/main/res)
pkgs=()
n=0
# build-classpath writes one line, joined by ':', with no trailing newline
for aar in $(tr ':' ' ' < $T/aars.txt); do
  n=$((n + 1))
  d=$T/aar/$n
  unzip -qo "$aar" -d $d
  out=$T/classes
  case "$aar" in */androidx/test/*) out=$T/test-classes ;; esac
  for jar in $d/classes.jar $d/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d $out; fi
  done
  if [ $out = $T/classes ]; then
    if [ -d $d/res ]; then res+=(-S $d/res); fi
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A src/main/assets \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/generated-sources/r -F $T/resources.ap_
