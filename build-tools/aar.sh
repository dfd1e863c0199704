#!/bin/bash
# Unpacks the AARs (classes onto the class path, android.support relocated), relocates the
# android-extensions compiler plugin, compiles resources with aapt, writes Robolectric's config.
set -euo pipefail
cp=$1 t=target x=target/aar-x
jarjar() { java -cp "$cp" org.pantsbuild.jarjar.Main process "$@"; }
rm -rf $x $t/generated-sources/r; mkdir -p $x $t/generated-sources/r $t/test-classes/com/android/tools
echo 'rule org.jetbrains.kotlin.com.intellij.** com.intellij.@1' > $x/kae.rules
jarjar $x/kae.rules "$(tr : '\n' <<<"$cp" | grep kotlin-android-extensions-)" $t/kae.jar
cat > $x/support.rules <<'R'
rule android.support.annotation.** androidx.annotation.@1
rule android.support.v4.view.** androidx.core.view.@1
rule android.support.v4.content.** androidx.core.content.@1
rule android.support.v4.widget.NestedScrollView androidx.core.widget.NestedScrollView
rule android.support.v4.app.** androidx.fragment.app.@1
rule android.support.v7.widget.RecyclerView** androidx.recyclerview.widget.RecyclerView@1
rule android.support.design.widget.AppBarLayout** com.google.android.material.appbar.AppBarLayout@1
rule android.support.design.widget.CoordinatorLayout** androidx.coordinatorlayout.widget.CoordinatorLayout@1
R
res=(-S src/main/res) pk=com.renmeria.lib_base_ui
for a in $t/aar/*/*.aar; do
  d=$x/$(basename $a .aar) out=$t/classes
  [[ $a == */test/* ]] && out=$t/test-classes
  unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do
    [ -f $j ] || continue
    [[ $d == */refresh-* ]] && jarjar $x/support.rules $j $j.x && j=$j.x
    unzip -qo $j -d $out
  done
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then
    sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' $d/res/values/*.xml 2>/dev/null || true
    res+=(-S $d/res) pk+=:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)
  fi
done
rm -rf $t/test-classes/META-INF
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" --custom-package com.renmeria.module_main \
  --extra-packages $pk -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/app.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.renmeria.module_main\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/app.ap_" > $t/test-classes/com/android/tools/test_config.properties
