/*
 * Stand-in for the MACSE codon aligner jar that utils.paralogs.ParalogsPAMLPipeline runs at the
 * fixed path /mnt/shared/bio_software/macse/macse_v0.9b1.jar (stubs/install.sh builds it there).
 *
 * java -jar macse_v0.9b1.jar -i <input FASTA> [other options, ignored] -o <output prefix>
 *
 * It aligns the first two sequences of the input codon by codon (a global alignment scoring 2 for
 * identical codons, 1 for codons sharing two bases, -1 for other codons, -2 for a gap codon) and
 * writes the nucleotide alignment to <prefix>_DNA.fasta, one line a sequence. A last incomplete codon is filled with '!',
 * the frameshift mark of MACSE.
 */
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class MACSE
{
	public static void main(String[] args) throws Exception
	{
		String in = null, out = null;
		for (int i = 0; i + 1 < args.length; i++)
		{
			if (args[i].equals("-i")) in = args[i + 1];
			if (args[i].equals("-o")) out = args[i + 1];
		}
		List<String> names = new ArrayList<String>();
		List<StringBuilder> seqs = new ArrayList<StringBuilder>();
		for (String line : Files.readAllLines(Paths.get(in)))
		{
			if (line.startsWith(">")) { names.add(line.substring(1).trim()); seqs.add(new StringBuilder()); }
			else if (!seqs.isEmpty()) seqs.get(seqs.size() - 1).append(line.trim().toUpperCase());
		}
		String[] a = codons(seqs.get(0).toString()), b = codons(seqs.get(1).toString());
		int[][] score = new int[a.length + 1][b.length + 1];
		for (int i = 0; i <= a.length; i++)
			for (int j = 0; j <= b.length; j++)
			{
				if (i == 0 || j == 0) { score[i][j] = -2 * (i + j); continue; }
				score[i][j] = Math.max(score[i - 1][j - 1] + match(a[i - 1], b[j - 1]), Math.max(score[i - 1][j], score[i][j - 1]) - 2);
			}
		StringBuilder alignedA = new StringBuilder(), alignedB = new StringBuilder();
		for (int i = a.length, j = b.length; i > 0 || j > 0;)
		{
			if (i > 0 && j > 0 && score[i][j] == score[i - 1][j - 1] + match(a[i - 1], b[j - 1])) { alignedA.insert(0, a[--i]); alignedB.insert(0, b[--j]); }
			else if (i > 0 && score[i][j] == score[i - 1][j] - 2) { alignedA.insert(0, a[--i]); alignedB.insert(0, "---"); }
			else { alignedA.insert(0, "---"); alignedB.insert(0, b[--j]); }
		}
		PrintWriter writer = new PrintWriter(out + "_DNA.fasta");
		writer.print(">" + names.get(0) + "\n" + alignedA + "\n>" + names.get(1) + "\n" + alignedB + "\n");
		writer.close();
	}

	static String[] codons(String seq)
	{
		while (seq.length() % 3 != 0) seq += "!";
		String[] codons = new String[seq.length() / 3];
		for (int i = 0; i < codons.length; i++) codons[i] = seq.substring(3 * i, 3 * i + 3);
		return codons;
	}

	static int match(String c1, String c2)
	{
		int same = 0;
		for (int k = 0; k < 3; k++) if (c1.charAt(k) == c2.charAt(k)) same++;
		return same == 3 ? 2 : same == 2 ? 1 : -1;
	}
}
