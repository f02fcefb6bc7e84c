#!/usr/bin/env bash
# Makes R and the resource apk with Debian's aapt, and unpacks the AARs that Maven resolved:
# their classes go to target/classes (test-only ones to target/test-classes), their res to aapt.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
framework=$1
target=$base/target
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=()
packages=com.smartcross.app:net.afpro.lockerbase
unpack() { # aar, classes dir
    local dir=$target/aar/$(basename "$1" .aar)
    if [ ! -f "$dir/AndroidManifest.xml" ]; then
        mkdir -p "$dir" && unzip -q -o "$1" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*'
    done
    unpacked=$dir
}
while read -r aar || [ -n "$aar" ]; do
    [ -n "$aar" ] || continue
    unpack "$aar" "$target/classes"
    if [ -d "$unpacked/res" ] && [ -n "$(ls -A "$unpacked/res")" ]; then
        res_args+=(-S "$unpacked/res")
        packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$unpacked/AndroidManifest.xml" | head -1)
    fi
done < <(tr ':' '\n' < "$target/aars.txt")
while read -r aar || [ -n "$aar" ]; do
    [ -n "$aar" ] || continue
    tr ':' '\n' < "$target/aars.txt" | grep -qxF "$aar" || unpack "$aar" "$target/test-classes"
done < <(tr ':' '\n' < "$target/test-aars.txt")
stub_res=()
[ -d "$base/stubs/res" ] && stub_res=(-S "$base/stubs/res")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${stub_res[@]}" "${res_args[@]}" \
    -I "$framework" -J "$target/generated-sources/r" --extra-packages "$packages" \
    -F "$target/resources.ap_"
printf '%s\n' "${res_args[@]}" > "$target/aapt-res.txt"
echo "$packages" > "$target/aapt-packages.txt"
