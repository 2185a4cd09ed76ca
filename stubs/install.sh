#!/usr/bin/env bash
# Puts the stand-ins that the code calls at fixed paths (or by a name Debian does not use) in place.
# Run as root, from anywhere; .ci/run calls it before the tests.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)

# clustalw: Debian's clustalw 2.1 installs it as clustalw; the code calls clustalw2.
if command -v clustalw >/dev/null && ! command -v clustalw2 >/dev/null; then
	ln -sf "$(command -v clustalw)" /usr/local/bin/clustalw2
fi

# Newbler's runMapping, called by utils.ngs.AssembleBinned454Reads at a fixed path.
install -D -m 755 "$here/runMapping" /usr/local/rig/bin/runMapping
