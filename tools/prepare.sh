#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs' classes onto the class path, runs Debian's aapt
# (com.elnovio.lover.R, the AARs' R classes, the apk that Robolectric reads) and finds the files
# of src/main/java and stubs/lib that compile together: only those go into the app (app-src).
set -euo pipefail
B=$(realpath -m "${1:-target}")
ROOT=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$B/classes" "$B/generated-sources/r" "$B/test-classes/com/android/tools" "$B/res-app/values"

# 1. the AARs: classes.jar (and libs/*.jar) into classes/, res/ and package name for aapt
for a in "$B"/aar-files/*.aar; do
  d="$B/aars/$(basename "$a" .aar)"
  [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$a" -d "$d"; }
done
pkgs=(); resdirs=()
for d in "$B"/aars/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  stamp="$B/classes/.aar-$(basename "$d")"
  if [ ! -f "$stamp" ]; then
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$B/classes"
    done
    touch "$stamp"
  fi
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  pkgs+=("$p")
  # the old support-compat repeats androidx core's resources: androidx's stand for both
  case "$(basename "$d")" in support-compat-*|versionedparcelable-28*) continue ;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then resdirs+=(-S "$d/res"); fi
done

# 2. the app's resources; each string named in R$string.java keeps its id there
rsync -a --delete --exclude values/zz_public.xml "$ROOT/src/main/res/" "$B/res-app/" 2>/dev/null || { rm -rf "$B/res-app"; cp -r "$ROOT/src/main/res" "$B/res-app"; }
python3 "$ROOT/tools/pins.py" "$ROOT" > "$B/res-app/values/zz_public.xml"

# 3. aapt
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
  -J "$B/generated-sources/r" -M "$ROOT/src/main/AndroidManifest.xml" \
  -S "$B/res-app" "${resdirs[@]}" -I "$FRAMEWORK" -F "$B/lover.apk"
printf 'android_resource_apk=%s\nandroid_custom_package=com.elnovio.lover\n' "$B/lover.apk" \
  > "$B/test-classes/com/android/tools/test_config.properties"

# 4. the compiling set
python3 "$ROOT/tools/compile_set.py" "$ROOT" "$B"
