#!/bin/sh
# Unpacks the AARs that Maven copied into target/aar: their classes go into target/classes, their
# resources into aapt beside the app's, which writes R.java for javac and the resource APK that
# Robolectric reads through test_config.properties.
set -e
cd "$(dirname "$0")"
T=$PWD/target
S=""
P=""
mkdir -p "$T/classes" "$T/gen" "$T/test-classes/com/android/tools"
for aar in "$T"/aar/*.aar; do
	d="${aar%.aar}"
	rm -rf "$d"
	unzip -qo "$aar" -d "$d"
	for jar in "$d"/classes.jar "$d"/libs/*.jar; do
		[ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes" -x 'META-INF/*'
	done
	if [ -n "$(ls "$d/res" 2>/dev/null)" ]; then
		# aapt v1 reads no <id name="x"/>.
		find "$d/res" -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
		S="$S -S $d/res"
		P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
	fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
	-I /usr/share/android-framework-res/framework-res.apk -S src/main/res $S -A src/main/assets \
	--extra-packages "${P#:}" -J "$T/gen" -F "$T/resources.ap_"
echo "android_resource_apk=$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
