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

# The SNP discovery jar that utils.oneoffs.FPSNPsPipeline runs at a fixed path: built from the
# plain stand-in stubs/snpvalidation/SNPDiscovery.java (it calls samtools mpileup).
snpjar=/home/user01/ngsQA/utils/lib/snpvalidation.jar
build=$(mktemp -d)
javac -d "$build" "$here/snpvalidation/SNPDiscovery.java"
mkdir -p "$(dirname "$snpjar")"
jar cfe "$snpjar" SNPDiscovery -C "$build" .
rm -rf "$build"

# The MACSE codon aligner jar that utils.paralogs.ParalogsPAMLPipeline runs at a fixed path: built
# from the plain stand-in stubs/macse/MACSE.java.
macsejar=/mnt/shared/bio_software/macse/macse_v0.9b1.jar
build=$(mktemp -d)
javac -d "$build" "$here/macse/MACSE.java"
mkdir -p "$(dirname "$macsejar")"
jar cfe "$macsejar" MACSE -C "$build" .
rm -rf "$build"
