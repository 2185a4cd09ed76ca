/*
 * Reads three tab-separated tables in a fixed order (member, homology_member, homology), keeps
 * only rows tied to the four taxon ids in taxonIdLookup, and writes each stage's result to a text
 * file in the working directory. main fills the taxon map, then parseMemberTable builds
 * memberLookup. parseHomologyMemberTable uses memberLookup to filter rows and to build
 * homologyMemberLookup and homologyLookup, and parseHomologyTable adds descriptions to those
 * homologies. All state sits in static maps, so the parse calls must run in this order, or a later
 * stage finds its input map null.
 */
package utils.paralogs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;

/**
 * Class to handle files from Ensembl Plants, parse information and output into more easily-manipulated text files.
 *
 */
public class EnsemblAnalysis {

    /**
     * Groups thousands for progress counts, so 200000 prints as 200,000 in a locale that uses
     * commas.
     */
    static NumberFormat formatter = new DecimalFormat("###,###");
    /**
     * Maps taxon id to a label; parseMemberTable keeps only rows whose taxon id is a key here, so
     * this map must be filled before that call.
     */
    static HashMap<Integer, String> taxonIdLookup = null;
    /**
     * Members by member_id, filled by parseMemberTable and read by both later stages to filter
     * rows and to fetch stable id and chromosome data.
     */
    static HashMap<Integer, Member> memberLookup = null;
    /**
     * Keyed by member id and homology id joined by an underscore, such as "12_345".
     */
    static HashMap<String, HomologyMember> homologyMemberLookup = null;
    /**
     * Homologies by homology_id, created only when a homology_member row names a loaded member.
     */
    static HashMap<Integer, Homology> homologyLookup = null;

    public EnsemblAnalysis() {

    }

    /**
     * Expects three paths: args[0] the member table, args[1] the homology_member table and args[2]
     * the homology table; a missing argument throws inside the try only after the earlier stages
     * have run and written their files.
     */
    public static void main(String[] args) {

        try {
            taxonIdLookup = new HashMap<Integer, String>();
            taxonIdLookup.put(112509, "barley");
            taxonIdLookup.put(39947, "rice");
            taxonIdLookup.put(15368, "Brachypodium");
            taxonIdLookup.put(4558, "Sorghum");


            EnsemblAnalysis ensemblAnalysis = new EnsemblAnalysis();

            // parse files and generate objects
            System.out.println("parsing member table");
            // Must run first, since both later stages look up members in memberLookup.
            ensemblAnalysis.parseMemberTable(new File(args[0]));
            System.out.println("parsing homology_member table");
            ensemblAnalysis.parseHomologyMemberTable(new File(args[1]));
            System.out.println("parsing homology table");
            ensemblAnalysis.parseHomologyTable(new File(args[2]));
        } catch (Exception e) {
            // Any bad number or short row stops the remaining stages, but output files already
            // written stay on disk.
            e.printStackTrace();
        }
    }

    /**
     * Uses column 0 for member id, 1 for stable id, 4 for taxon id, 9 for chromosome name, and 10
     * and 11 for start and end. The taxon id is parsed before filtering, so every row, even one
     * for another species, needs a numeric column 4.
     */
    private void parseMemberTable(File tabFile) throws IOException {

        memberLookup = new HashMap<Integer, Member>();
        BufferedReader in = new BufferedReader(new FileReader(tabFile));

        String line = null;
        int lineCount = 0;
        while ((line = in.readLine()) != null) {
            lineCount++;
            // Prints progress every 100,000 lines; the carriage return overwrites the same console
            // line until the final count adds a newline.
            if ((lineCount % 100000) == 0) {
                System.out.print("\rlines read: " + formatter.format(lineCount));
            }
            // split drops trailing empty fields, so a row whose last columns are empty yields
            // fewer tokens and reading tokens[11] throws.
            String[] tokens = line.split("\t");
            int taxon_id = Integer.parseInt(tokens[4]);
//			only load sequences if they're from barley, brachy,rice or sorghum
            if (taxonIdLookup.get(taxon_id) != null) {
                Member member = new Member();
                member.member_id = Integer.parseInt(tokens[0]);
                member.taxon_id = taxon_id;
                member.stable_id = tokens[1];
                member.chr_name = tokens[9];
                member.chr_start = Integer.parseInt(tokens[10]);
                member.chr_end = Integer.parseInt(tokens[11]);
                // A repeated member id replaces the earlier Member.
                memberLookup.put(member.member_id, member);
            }

        }
        in.close();
        System.out.println("\n# member objects created = " + memberLookup.size());
        outputMembersToFile();

    }

    /**
     * Uses column 0 for homology id, 1 for member id, 4 for perc_cov and 5 for perc_id;
     * memberLookup must already be filled.
     */
    private void parseHomologyMemberTable(File tabFile) throws IOException {

        homologyMemberLookup = new HashMap<String, HomologyMember>();
        homologyLookup = new HashMap<Integer, Homology>();
        BufferedReader in = new BufferedReader(new FileReader(tabFile));

        String line = null;
        int lineCount = 0;
        while ((line = in.readLine()) != null) {
            lineCount++;
            if ((lineCount % 100000) == 0) {
                System.out.print("\rlines read: " + formatter.format(lineCount));
            }
            String[] tokens = line.split("\t");
            int homology_id = Integer.parseInt(tokens[0]);
            int member_id = Integer.parseInt(tokens[1]);
            // For example, member 12 in homology 345 gives the key "12_345".
            String uniqueHomologyMemberID = "" + member_id + "_"
                    + homology_id;
            Member member = memberLookup.get(member_id);
//			only add homology members if they link loaded members (this filters those that have been created for sequences other than rice, brachy, sorghum or barley)
            if (member != null) {
                HomologyMember homologyMember = new HomologyMember();
                homologyMember.homology_id = homology_id;
                homologyMember.member_id = member_id;
                homologyMember.perc_cov = Float.parseFloat(tokens[4]);
                homologyMember.perc_id = Float.parseFloat(tokens[5]);
                homologyMember.uniqueHomologyMemberID = uniqueHomologyMemberID;
                // A repeated row keeps one object in the map, but both still go into the
                // homology's list below, so the written file can show fewer rows than the
                // homologies hold.
                homologyMemberLookup.put(uniqueHomologyMemberID,
                        homologyMember);
                homologyMember.members.add(member);

                Homology homology = homologyLookup.get(homology_id);
                // A homology is created on its first loaded member, so one whose rows all name
                // unloaded members never enters the map and is never written.
                if (homology == null) {
                    homology = new Homology();
                    homology.homology_id = homology_id;
                    homologyLookup.put(homology_id, homology);
                }
                homology.homologyMembers.add(homologyMember);
            }
        }
        in.close();
        System.out.println("\n# HomologyMember objects created = "
                + homologyMemberLookup.size());
        outputHomologyMembersToFile();
    }

    /**
     * add descriptions to the homology objects and print them to a file
     * @param tabFile
     * @throws IOException
     */
    private void parseHomologyTable(File tabFile) throws IOException {

        // Only column 0 (homology id) and column 2 (description) are read; ids not in
        // homologyLookup are ignored.
        BufferedReader in = new BufferedReader(new FileReader(tabFile));

        String line = null;
        int lineCount = 0;
        while ((line = in.readLine()) != null) {
            lineCount++;
            if ((lineCount % 10000) == 0) {
                System.out.print("\rlines read: " + formatter.format(lineCount));
            }
            String[] tokens = line.split("\t");
            int homology_id = Integer.parseInt(tokens[0]);
            Homology homology = homologyLookup.get(homology_id);
//			only set descriptions for homologies that link loaded members
            if (homology != null) {
                homology.description = tokens[2];
            }
        }
        in.close();
        // The count comes from the previous stage, because this pass creates no homologies.
        System.out.println("\n# Homologyobjects created = " + homologyLookup.size());
        outputHomologiesToFile();
    }

    /**
     * Writes only id, stable id and taxon; chromosome data stays in memory for the homology
     * output, and HashMap iteration gives no fixed row order.
     */
    private void outputMembersToFile() throws IOException {
        System.out.println("outputting members to file");
        BufferedWriter out = new BufferedWriter(new FileWriter(new File("members_out.txt")));
        out.write("member.member_id\tmember.stable_id\tmember.taxon_id\n");
        for (Member member : memberLookup.values()) {
            out.write(member.member_id + "\t" + member.stable_id + "\t" + member.taxon_id + "\n");
        }
        out.close();
    }

    private void outputHomologyMembersToFile() throws IOException {
        System.out.println("outputting homology members to file");
        BufferedWriter out = new BufferedWriter(new FileWriter(new File("homologyMembers_out.txt")));
        out.write("homologyMember.member_id\t" + "homologyMember.homology_id\n");
        for (HomologyMember homologyMember : homologyMemberLookup.values()) {
            out.write(homologyMember.member_id + "\t" + homologyMember.homology_id + "\n");
        }
        out.close();
    }

    /**
     * outputs the homologies to the summary file
     *
     * @throws IOException
     */
    private void outputHomologiesToFile() throws IOException {
        // Each header field and each data field ends with a tab, giving id, description and then
        // five fields per member for two members.
        System.out.println("outputting homologies to file");
        BufferedWriter out = new BufferedWriter(
                new FileWriter(new File("homologies_out.txt")));
        out.write("homology_id\t");
        out.write("description\t");
        out.write("member 1 name\t");
        out.write("member 1 chromo\t");
        out.write("member 1 start\t");
        out.write("member 1 % cov.\t");
        out.write("member 1 % ident.\t");
        out.write("member 2 name\t");
        out.write("member 2 chromo\t");
        out.write("member 2 start\t");
        out.write("member 2 % cov.\t");
        out.write("member 2 % ident.\t");
        out.newLine();
        int numHomsOutput = 0;
        for (Homology homology : homologyLookup.values()) {
//			skip homologs with fewer than two members
            if (homology.homologyMembers.size() < 2) {
                continue;
            }
            // Only the first two members are written; extra members are reported but their data is
            // dropped.
            if (homology.homologyMembers.size() > 2) {
                System.out.println("ERROR: More than two homology members in homolgy " + homology.homology_id);
            }
            out.write(homology.homology_id + "\t" + homology.description
                    + "\t");
            HomologyMember homologyMember1 = homology.homologyMembers.get(0);
            // Members are fetched again by id from memberLookup rather than from the
            // HomologyMember's own members list.
            Member member1 = memberLookup.get(homologyMember1.member_id);
            HomologyMember homologyMember2 = homology.homologyMembers.get(1);
            Member member2 = memberLookup.get(homologyMember2.member_id);

//			make sure the barley is output first
            boolean barleyThenOther = (member1.stable_id.startsWith("MLOC")) && (!member2.stable_id.startsWith("MLOC"));
            boolean bothBarley = (member1.stable_id.startsWith("MLOC")) && (member2.stable_id.startsWith("MLOC"));
            // Stable ids starting with "MLOC" count as barley. The parsed order is kept whenever
            // member1 is MLOC; otherwise the pair is swapped. For example, member1 "Os01" and
            // member2 "MLOC_1" set neither flag, so member2 is written first. When neither id is
            // MLOC, member2 is also written first.
            if ((!barleyThenOther) && (!bothBarley)) {
                out.write(member2.stable_id + "\t" + member2.chr_name
                        + "\t" + member2.chr_start + "\t"
                        + homologyMember2.perc_cov + "\t"
                        + homologyMember2.perc_id + "\t");
                out.write(member1.stable_id + "\t" + member1.chr_name
                        + "\t" + member1.chr_start + "\t"
                        + homologyMember1.perc_cov + "\t"
                        + homologyMember1.perc_id + "\t");
            } else {
                out.write(member1.stable_id + "\t" + member1.chr_name
                        + "\t" + member1.chr_start + "\t"
                        + homologyMember1.perc_cov + "\t"
                        + homologyMember1.perc_id + "\t");
                out.write(member2.stable_id + "\t" + member2.chr_name
                        + "\t" + member2.chr_start + "\t"
                        + homologyMember2.perc_cov + "\t"
                        + homologyMember2.perc_id + "\t");
            }
            out.newLine();
            // Counts only written rows, so skipped homologies are excluded from numHomsOutput.
            numHomsOutput++;
        }
        out.close();
        System.out.println("numHomsOutput = " + numHomsOutput);
    }

}
