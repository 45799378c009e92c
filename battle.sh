#!/bin/sh
# Runs manta.battle: pa3k.Manta, loaded from target/classes (build it first), against Robocode's
# sample robots. Headless with the results printed, or in the battle window when a display is set.
# Further arguments go to Robocode.
set -e
cd "$(dirname "$0")"
dir="$PWD/target/robocode"
mkdir -p "$dir/config"
[ -d "$dir/robots" ] || cp -r /usr/share/games/robocode/robots "$dir/robots"
echo "robocode.options.development.path=$PWD/target/classes" > "$dir/config/robocode.properties"
[ -n "${DISPLAY:-}" ] || set -- -nodisplay "$@"
exec java --add-opens=java.base/sun.net.www.protocol.jar=ALL-UNNAMED -DWORKINGDIRECTORY="$dir" \
	-cp /usr/share/java/robocode.jar robocode.Robocode -battle "$PWD/manta.battle" -nosound "$@"
