/*
 * Stand-in for the SNP discovery jar that utils.oneoffs.FPSNPsPipeline runs at the fixed path
 * /home/user01/ngsQA/utils/lib/snpvalidation.jar (stubs/install.sh builds it there).
 *
 * java -jar snpvalidation.jar -i=<bam> -f=<ref FASTA> -o=<SNP list> -s=<stats> -sf=<contig freqs> -c=<min depth> -m=<min alt reads>
 *
 * It runs "samtools mpileup" on the BAM and calls a SNP at each position covered by at least -c
 * reads where the most frequent non-reference base is carried by at least -m reads. It writes the
 * SNP list (contig, position, ref, alt, ref count, alt count, depth), the stats (positions covered,
 * SNPs) and the SNPs per contig (contig, positions covered, SNPs, SNPs per kb covered).
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class SNPDiscovery
{
	public static void main(String[] args) throws Exception
	{
		HashMap<String, String> opts = new HashMap<String, String>();
		for (String arg : args)
			opts.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
		int minDepth = Integer.parseInt(opts.get("-c"));
		int minAlt = Integer.parseInt(opts.get("-m"));

		Process p = new ProcessBuilder("samtools", "mpileup", "-A", "-B", "-Q", "0", "-f", opts.get("-f"), opts.get("-i"))
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
		PrintWriter snps = new PrintWriter(opts.get("-o"));
		snps.println("contig\tposition\tref\talt\tref count\talt count\tdepth");
		LinkedHashMap<String, int[]> perContig = new LinkedHashMap<String, int[]>(); // positions covered, SNPs
		int covered = 0, numSNPs = 0;
		String line;
		while ((line = reader.readLine()) != null)
		{
			String[] t = line.split("\t");
			char ref = Character.toUpperCase(t[2].charAt(0));
			String bases = t.length > 4 ? t[4] : "";
			int[] counts = new int[128];
			int depth = 0;
			for (int i = 0; i < bases.length(); i++)
			{
				char c = bases.charAt(i);
				if (c == '^')
					i++; // read start: skip the mapping quality
				else if (c == '+' || c == '-')
				{
					int j = i + 1;
					while (Character.isDigit(bases.charAt(j)))
						j++;
					i = j - 1 + Integer.parseInt(bases.substring(i + 1, j)); // skip the indel bases
				}
				else if (c == '.' || c == ',')
				{
					counts[ref]++;
					depth++;
				}
				else if ("ACGTNacgtn".indexOf(c) >= 0)
				{
					counts[Character.toUpperCase(c)]++;
					depth++;
				}
			}
			if (depth == 0)
				continue;
			int[] contig = perContig.get(t[0]);
			if (contig == null)
				perContig.put(t[0], contig = new int[2]);
			contig[0]++;
			covered++;
			char alt = 0;
			for (char b : "ACGT".toCharArray())
				if (b != ref && (alt == 0 || counts[b] > counts[alt]))
					alt = b;
			if (depth >= minDepth && counts[alt] >= minAlt)
			{
				snps.println(t[0] + "\t" + t[1] + "\t" + ref + "\t" + alt + "\t" + counts[ref] + "\t" + counts[alt] + "\t" + depth);
				contig[1]++;
				numSNPs++;
			}
		}
		snps.close();
		int rc = p.waitFor();

		PrintWriter stats = new PrintWriter(opts.get("-s"));
		stats.println("positions covered\t" + covered);
		stats.println("SNPs\t" + numSNPs);
		stats.close();
		PrintWriter freqs = new PrintWriter(opts.get("-sf"));
		freqs.println("contig\tpositions covered\tSNPs\tSNPs per kb");
		for (String name : perContig.keySet())
		{
			int[] c = perContig.get(name);
			freqs.println(name + "\t" + c[0] + "\t" + c[1] + "\t" + (1000f * c[1] / c[0]));
		}
		freqs.close();
		System.out.println(numSNPs + " SNPs in " + covered + " positions covered");
		System.exit(rc);
	}
}
