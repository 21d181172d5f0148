#!/bin/bash -e
# AAR classes -> target/(test-)classes; res -> aapt -> target/app.ap_ + R classes
cd "$(dirname "$0")"; T=target; res=(); pk=()
for f in $T/aar/*/*.aar; do
  d=${f%.aar}; unzip -qo $f -d $d
  o=$T/classes; [[ $f == */test/* ]] && o=$T/test-classes
  unzip -qo $d/classes.jar -d $o
  [[ $o == $T/classes && -d $d/res ]] && res+=(-S $d/res) && pk+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
mkdir -p $T/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/r --extra-packages $(IFS=:; echo "${pk[*]}") -F $T/app.ap_
javac -nowarn -d $T/classes $(find $T/r -name '*.java')
