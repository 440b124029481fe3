#!/bin/sh
# Stand-in installer: builds the JHelioviewer stand-in (stubs/org/helioviewer/jhv/JHelioviewer.java)
# and installs it where the client's MEDOC "JHelioviewer" button looks for JHelioviewer on Linux:
#   <folder>/classes/JHelioviewer.jar   the stand-in program
#   <folder>/jre                        link to the JDK that runs this script (jre/bin/java)
# Usage (as root for the default folder): sh stubs/install-jhelioviewer.sh [folder]
# The folder defaults to /usr/share/JHelioviewer, the path the client uses.
set -e
DEST=${1:-/usr/share/JHelioviewer}
if [ -e "$DEST/jre" ] && [ ! -L "$DEST/jre" ]; then
	echo "$DEST holds a JHelioviewer install with its own jre: left as it is" >&2
	exit 1
fi
HERE=$(cd "$(dirname "$0")" && pwd)
JDK=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
BUILD=$(mktemp -d)
trap 'rm -rf "$BUILD"' EXIT
"$JDK/bin/javac" -d "$BUILD" "$HERE/org/helioviewer/jhv/JHelioviewer.java"
mkdir -p "$DEST/classes"
"$JDK/bin/jar" cfe "$DEST/classes/JHelioviewer.jar" org.helioviewer.jhv.JHelioviewer -C "$BUILD" .
ln -sfn "$JDK" "$DEST/jre"
echo "JHelioviewer stand-in installed in $DEST"
