#!/usr/bin/perl
# Stand-in for SysCall.pl (the systematic sequencing error caller), run by
# utils.snps.filtering.syscall.ParallelSyscallWrapper as:
#   perl <syscallDir>/SysCall.pl <input file> <SAM file> <SAM file> <syscallDir>
# The input file holds one candidate a line: "contig position base-2 base-1 base base+1 base+2".
# For each candidate it counts, per strand, the SAM reads that cover the position and those that
# carry another base than the reference there. A candidate whose other base is seen on one strand
# only, while reads of the other strand cover it, is called a systematic error. The calls go to
# sysErrors.txt next to the input file: a header "id pred", then "contig:position pred" lines, pred
# being the share of that strand's reads that carry the other base.
use strict;
use warnings;

die "usage: SysCall.pl <input file> <SAM file> <SAM file> <syscallDir>\n" unless @ARGV >= 2;
my ($inFile, $samFile) = @ARGV;

my (%ref, @ids);
open(my $in, '<', $inFile) or die "cannot open $inFile: $!\n";
while (<$in>) {
	my ($contig, $pos, @bases) = split;
	next unless defined $bases[2];
	$ref{"$contig:$pos"} = $bases[2];
	push @ids, "$contig:$pos";
}
close $in;

# counts{id}{strand} = [reads covering, reads with another base]
my %counts;
open(my $sam, '<', $samFile) or die "cannot open $samFile: $!\n";
while (<$sam>) {
	next if /^@/;
	my @f = split /\t/;
	next if @f < 10 || $f[5] eq '*';
	my ($contig, $refPos, $seq, $strand) = ($f[2], $f[3], $f[9], ($f[1] & 16) ? 'rev' : 'fwd');
	my $readPos = 0;
	while ($f[5] =~ /(\d+)([MIDNSHP=X])/g) {
		my ($len, $op) = ($1, $2);
		if ($op =~ /[M=X]/) {
			for my $i (0 .. $len - 1) {
				my $id = "$contig:" . ($refPos + $i);
				next unless exists $ref{$id};
				my $c = $counts{$id}{$strand} ||= [0, 0];
				$c->[0]++;
				$c->[1]++ if uc(substr($seq, $readPos + $i, 1)) ne uc($ref{$id});
			}
			$refPos += $len; $readPos += $len;
		}
		elsif ($op =~ /[IS]/) { $readPos += $len; }
		elsif ($op =~ /[DN]/) { $refPos += $len; }
	}
}
close $sam;

(my $outFile = $inFile) =~ s{[^/]*$}{sysErrors.txt};
open(my $out, '>', $outFile) or die "cannot write $outFile: $!\n";
print $out "id pred\n";
my $numErrors = 0;
for my $id (@ids) {
	my ($fwd, $rev) = map { $counts{$id}{$_} || [0, 0] } ('fwd', 'rev');
	my $pred;
	if ($fwd->[1] > 0 && $rev->[1] == 0 && $rev->[0] > 0) { $pred = $fwd->[1] / $fwd->[0]; }
	elsif ($rev->[1] > 0 && $fwd->[1] == 0 && $fwd->[0] > 0) { $pred = $rev->[1] / $rev->[0]; }
	next unless defined $pred;
	printf $out "%s %.3f\n", $id, $pred;
	$numErrors++;
}
close $out;
print scalar(@ids) . " candidates read, $numErrors systematic errors written to $outFile\n";
