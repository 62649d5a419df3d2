#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: puts the classes of the AAR dependencies on the class paths
# and has aapt make R.java and the binary resource package (target/resources.ap_) that Robolectric loads.
# Usage: android.sh <project dir> <target dir> <framework-res.apk>
set -eu
base=$1 target=$2 framework=$3
# classes.jar and libs/*.jar of each AAR in $1 unzipped into $2
unpack() {
	mkdir -p "$2"
	for aar in "$1"/*.aar; do
		[ -e "$aar" ] || continue
		dir="$target/aar/unzipped/$(basename "$aar" .aar)"
		if [ ! -d "$dir" ]; then
			mkdir -p "$dir"
			unzip -q -o "$aar" -d "$dir"
		fi
		for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
			[ -e "$jar" ] && { unzip -q -o "$jar" -x "META-INF/*" -d "$2" || [ $? -eq 11 ]; }
		done
	done
	return 0
}
unpack "$target/aar/main" "$target/aar/classes"
cp -r "$target/aar/classes/." "$target/classes/" 2>/dev/null || { mkdir -p "$target/classes"; cp -r "$target/aar/classes/." "$target/classes/"; }
for aar in "$target"/aar/test/*.aar; do
	[ -e "$target/aar/main/$(basename "$aar")" ] || cp "$aar" "$target/aar/test-only/" 2>/dev/null || { mkdir -p "$target/aar/test-only"; cp "$aar" "$target/aar/test-only/"; }
done
unpack "$target/aar/test-only" "$target/test-classes"

# resources: the app's own, then those of the libraries whose code reads its own R (support 28 and Play services;
# Play services' androidx 1.0.0 resources clash with support 28's and are left out)
res=(-S "$base/src/main/res")
packages=""
for dir in "$target"/aar/unzipped/*/; do
	name=$(basename "$dir")
	case "$name" in
		*-28.0.0|*.play-services-*) ;;
		*) continue ;;
	esac
	[ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
	pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
	[ -n "$pkg" ] && packages="$packages${packages:+:}$pkg"
done
mkdir -p "$target/generated-sources/r"
if ! out=$(aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
		-J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
		-I "$framework" -F "$target/resources.ap_" 2>&1); then
	echo "$out" >&2
	exit 1
fi
