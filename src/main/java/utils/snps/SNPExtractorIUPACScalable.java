package utils.snps;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

import utils.entities.Allele;
import utils.entities.SNP;
import utils.fasta.FastaParser;

/**
* This class:
* extracts flanking regions (both left and right) of shortlisted SNPs
* SNPs that have neighbouring SNPs in the flanking regions are flagged
*
* This class handles:
* -indels (set their position in the flanking region to N)
* -MNPs (set their position in the flanking region to N)
*
* Output contains REF_SEQ_NAME \t POSITION \t SNP_SEQ_WITH_FLANKING_REGION
* e.g. CM000485.1  252736  GCCTTNTCTGT[A/G]GCTGAAGGCTTTTTTTCT
*
*/

public class SNPExtractorIUPACScalable {

  static int flankingRegionLength = -1;
  static final String USAGE = "USAGE: java utils.snps.SNPExtractorIUPACScalable <flankingRegionLength> <contigs in FASTA file>  <VCF file> <list of SNPs for manifests> <output file> <print debug info? true|false>";

  static DecimalFormat formatter = new DecimalFormat("###,###");
  static boolean debug = false;

  static LinkedHashMap<String, String> contigLookup = null;
  //complete list of SNPs, for cross-referencing when looking for SNPs in FR
  static LinkedList<SNP> allSNPs = null;
  static HashMap<String, String> snpLookup = null;
  static BufferedWriter writer = null;

  static int indelCount = 0;
  static int mnpCount = 0;

  static int numSNPsWithNoAmbiguityInFlankingRegions = 0;
  static int numSNPsWithAmbiguityInOneFlankingRegion = 0;
  static int numSNPsWithAmbiguityInBothFlankingRegions = 0;

  public static void main(String[] args) {

    // All six arguments are positional and required. Any other count prints the usage message and
    // exits without doing work.
    if (args.length != 6) {
      System.out.println(USAGE);
      return;
    }

    // flankingRegionLength sets both the number of bases extracted on each side and the distance
    // within which neighbours are marked.
    flankingRegionLength = Integer.parseInt(args[0]);
    File fastaFile = new File(args[1]);
    File vcfFile = new File(args[2]);
    File listOfSNPsForManifests = new File(args[3]);
    File outputFile = new File(args[4]);
    debug = Boolean.parseBoolean(args[5]);

    System.out.println("SNPExtractorIUPACScalable starting...");

    goProcess(fastaFile, vcfFile, listOfSNPsForManifests, outputFile);

    System.out.println("\nSNPExtractorIUPACScalable DONE");
    System.out.println("number of indels found = " + indelCount);
    System.out.println("number of MNPs found = " + mnpCount);
    System.out.println("numSNPsWithNoAmbiguityInFlankingRegions = " + numSNPsWithNoAmbiguityInFlankingRegions);
    System.out.println("numSNPsWithAmbiguityInOneFlankingRegion = " + numSNPsWithAmbiguityInOneFlankingRegion);
    System.out.println("numSNPsWithAmbiguityInBothFlankingRegions = " + numSNPsWithAmbiguityInBothFlankingRegions);
  }//end main()


  /**
  * Parses the input list of SNPs
  *
  * @param listOfSNPsForManifests the list of SNPs for manifests
  */
  private static HashMap<String, String> parseSNPList(File listOfSNPsForManifests) throws IOException {
    HashMap<String, String> snpLookup = new HashMap<String, String>();
    //open file for reading
    BufferedReader reader = new BufferedReader(new FileReader(listOfSNPsForManifests));
    String line = null;
    while ((line = reader.readLine()) != null) {
      // Each line is stored as both key and value. Only the presence of the key is tested later,
      // and duplicate lines collapse to one entry.
      snpLookup.put(line, line);
    }
    reader.close();
    System.out.println("number of SNPs found in target list = " + snpLookup.size());

    return snpLookup;
  }//end parseSNPList()

  /**
  * Performs IO and processing
  *
  * @param fastaFile FASTA file
  * @param vcfFile VCF file
  * @param listOfSNPsForManifests
  * @param outputFile
  */
  private static void goProcess(File fastaFile, File vcfFile, File listOfSNPsForManifests, File outputFile) {

    String line = null;

    try {
      snpLookup = parseSNPList(listOfSNPsForManifests);
      writer = new BufferedWriter(new FileWriter(outputFile));
      contigLookup = FastaParser.parseFile(fastaFile);
      allSNPs = new LinkedList<SNP>();

      System.out.println("parsing VCF file");
      int count = 0;
      //open file for reading
      BufferedReader reader = new BufferedReader(new FileReader(vcfFile));
      while ((line = reader.readLine()) != null) {
        count++;
        if (count % 100 == 0) {
          System.out.print("\rparsing line " + formatter.format(count));
        }

        // Header and meta lines start with "#". All other lines must have at least five
        // tab-separated columns, or the split tokens will be indexed out of range.
        if (!line.startsWith("#")) {
          SNP snp = processLine(line);

          //add to list of all SNPs
          allSNPs.add(snp);
        }
      }

      System.out.println("\ndone parsing VCF file");

      System.out.println("\nextracting manifests");
      // Manifests are extracted only after the whole VCF is loaded, because the neighbour search
      // needs records on both sides of each target.
      extractAllManifests();

      reader.close();
      writer.close();
      System.out.println("\nDONE");

    }//end try
    catch (Exception e) {

      e.printStackTrace();
      System.exit(1);
    }
  }//end goProcess()

  /**
  * Extracts manifests
  */
  private static void extractAllManifests() throws IOException {

    int count = 0;
    for (SNP snp : allSNPs) {
      if (debug) {
        System.out.println("processing SNP " + snp.name);
      }

      // Shortlist entries are matched as whole lines against "CHROM_POS". Any extra whitespace on
      // a line in the list file means that SNP is never found.
      boolean snpOnShortList = snpLookup.get(snp.refSeqName + "_" + snp.position) != null;

      //SNP is on list of 'aimed-for' SNPs
      if (snpOnShortList) {
        count++;
        System.out.print("\rextracting manifest # " + formatter.format(count));

        if (debug) {
          System.out.println("\n+++++++++++++SNP shortlisted -- processing");

        }

        //extract SNP
        extractManifest(snp);

        if (debug) {
          System.out.println("+++++++++++++done with SNP " + snp.name + "\n");
        }
      }//end if
      else {
        if (debug) {
          System.out.println("SNP not shortlisted -- ignore\n");
        }
      }//end else
    }//end for

    System.out.println("\nnumber of manifests extracted = " + count);
  }


  /**
  * Processes a line from the VCF file
  *
  * @param line a single line from the VCF file
  */
  private static SNP processLine(String line) {
    String[] tokens = line.split("\t");
    /*
    Using the following column fields from the VCF format:
    1. CHROM
    2. POS
    4. REF
    5. ALT
    */
    SNP snp = new SNP();
    snp.refSeqName = tokens[0].trim();
    snp.position = Integer.parseInt(tokens[1]);
    snp.name = snp.refSeqName + "_" + snp.position;

    //alleles are only set when both REF and ALT are a single base
    if (tokens[3].length() != 1 || tokens[4].length() != 1) {
      if (tokens[4].contains(",")) {
        snp.isMNP = true;
        mnpCount++;
      }
      if (tokens[3].length() > 1 || tokens[4].length() > 1) {
        snp.isIndel = true;
        indelCount++;
      }
    }
    else {
      snp.refSeqAllele = new Allele(tokens[3]);
      snp.alternateAllele = new Allele(tokens[4]);
    }

    if (snp.refSeqAllele != null && snp.alternateAllele != null) {
      // Allele values are compared with !=. For strings, that is a reference comparison rather
      // than a content comparison.
      boolean allelesDiffer = (snp.refSeqAllele.value != snp.alternateAllele.value);
      if (!allelesDiffer) {
        System.out.println("ERROR: REF AND ALT ALLELE ARE THE SAME!");
        // Finding one record whose REF equals ALT stops the whole run before any manifests are
        // written.
        System.exit(1);
      }
    }

    return snp;
  }//end processLine()


  /**
  * Extracts a single manifest
  *
  * @param snp the SNP for which the manifest must be created
  */

  private static void extractManifest(SNP snp) throws IOException {

    //get sequence for chromosome
    String chromoSequence = contigLookup.get(snp.refSeqName);

    //extract flanking regions either Left/Right of SNP
    //start at correct position...
    int flankingRegionStart = snp.position - flankingRegionLength - 1;
    // The stop is exclusive in substring, so position+flankingRegionLength keeps exactly
    // flankingRegionLength bases on the right when the contig is long enough.
    int flankingRegionStop = snp.position + flankingRegionLength;
    if (debug) {
      System.out.println("snp.startPos = " + snp.position);
      System.out.println("flankingRegionStart = " + flankingRegionStart);
      System.out.println("flankingRegionStop = " + flankingRegionStop);
    }

    //...unless "flanking" region starts before genome position
    if (flankingRegionStart < 0) {
      // Near the contig start the left region is shortened, not padded. Its length then equals
      // position-1.
      flankingRegionStart = 0;
    }

    //...unless "flanking" region ends after genome position
    if (flankingRegionStop > chromoSequence.length()) {
      // When clamped, the right region runs to the contig's last base.
      flankingRegionStop = chromoSequence.length();
    }

    if (debug) {
      System.out.println("contigSequence.length() = " + chromoSequence.length());
      System.out.println("extracting flanking region from " + flankingRegionStart + " to " + flankingRegionStop);
    }


    // VCF POS is 1-based, so the SNP base sits at string index position-1. The left region ends
    // just before it and the right region starts just after it. Example: flankingRegionLength 5
    // and position 10 give left = indexes 4..8 and right = indexes 10..14.
    snp.lhFlankingRegion = chromoSequence.substring(flankingRegionStart, snp.position - 1);
    snp.rhFlankingRegion = chromoSequence.substring(snp.position, flankingRegionStop);
    if (debug) {
      System.out.println("setting lh flanking region to " + snp.lhFlankingRegion);
      System.out.println("setting rh flanking region to " + snp.rhFlankingRegion);
    }


    //make treemap = sorted list in order(!) of
    //other SNPs in Left and Right flanking regions
    TreeMap<Integer, SNP> treeMap = makeTreemap(snp, flankingRegionStart, flankingRegionStop);
    addSNPsInFlankingRegions(snp, treeMap, flankingRegionLength);

    outputSNP(snp, writer);
  }//end extractManifest()


  /**
   * This collects other VCF records on the same contig that lie within [flankingRegionStart,
   * flankingRegionStop], keyed by position. If two records share a position, the later put
   * replaces the earlier one.
   */
  private static TreeMap<Integer, SNP> makeTreemap(SNP snp, int flankingRegionStart, int flankingRegionStop) {

    if (debug) {
      System.out.println("&&&&&&&making treemap with SNPs in flanking region");
    }

    TreeMap<Integer, SNP> treeMap = new TreeMap<Integer, SNP>();
    // indexOf searches the list by equals from the head, so each call is linear in the number of
    // VCF records. The neighbour walks below assume allSNPs is in VCF order, meaning grouped by
    // contig and sorted by position.
    int indexOfSNPInList = allSNPs.indexOf(snp);
    int currentPositionOnChromo = snp.position;
    int currentIndex = indexOfSNPInList;

    if (debug) {
      System.out.println("indexOfSNPInList = " + indexOfSNPInList);
      System.out.println("currentPositionOnChromo = " + currentPositionOnChromo);
      System.out.println("currentIndex = " + currentIndex);
    }

    int numSNPsInLeftFR = 0;
    int numSNPsInRightFR = 0;

    //start at target SNP, and find all SNPs
    //on RHS in flanking region
    while (currentPositionOnChromo < flankingRegionStop) {
      if (debug) {
        System.out.println("----in while loop 1");
      }


      currentIndex++;

      if (currentIndex >= allSNPs.size()) {
        break;
      }

      SNP newSNP = allSNPs.get(currentIndex);

      boolean isOnSameChromo = snp.refSeqName.equals(newSNP.refSeqName);
      if (debug) {
        System.out.println("isOnSameChromo = " + isOnSameChromo);
      }

      //stop if we finish following chrom sequence
      if (!isOnSameChromo || newSNP.position > flankingRegionStop) {
        break;
      }
      currentPositionOnChromo = newSNP.position;
      treeMap.put(newSNP.position, newSNP);
      numSNPsInRightFR++;

      if (debug) {
        System.out.println("currentPositionOnChromo = " + currentPositionOnChromo);
        System.out.println("currentIndex = " + currentIndex);
        System.out.println("new SNP added: " + newSNP.name);
      }
    }//end while


    //reset index
    currentIndex = indexOfSNPInList;
    currentPositionOnChromo = snp.position;

    //now work backwards from target SNP to find SNPs on LHS
    while (currentPositionOnChromo > flankingRegionStart) {

      if (debug) {
        System.out.println("----in while loop 2");
      }

      currentIndex--;

      if (currentIndex < 0) {
        break;
      }

      SNP newSNP = allSNPs.get(currentIndex);

      //stop if we finish following chrom sequence
      boolean isOnSameChromo = snp.refSeqName.equals(newSNP.refSeqName);
      if (debug) {
        System.out.println("isOnSameChromo = " + isOnSameChromo);
      }
      if (!isOnSameChromo || newSNP.position < flankingRegionStart) {
        break;
      }

      currentPositionOnChromo = newSNP.position;

      treeMap.put(newSNP.position, newSNP);
      numSNPsInLeftFR++;


      if (debug) {
        System.out.println("currentPositionOnChromo = " + currentPositionOnChromo);
        System.out.println("currentIndex = " + currentIndex);
        System.out.println("new SNP added: " + newSNP.name);
      }
    }//end while

    if (debug) {
      System.out.println("# SNPs found in flanking regions = " + treeMap.size());
    }

    if (treeMap.size() == 0) {
      numSNPsWithNoAmbiguityInFlankingRegions++;
    }

    // These three counters together classify each extracted SNP as having no neighbours,
    // neighbours on one side, or neighbours on both sides. Every SNP falls into exactly one class.
    if (numSNPsInLeftFR > 0 && numSNPsInRightFR > 0) {
      numSNPsWithAmbiguityInBothFlankingRegions++;
    }
    else if ((numSNPsInLeftFR == 0 && numSNPsInRightFR > 0)
      ||  (numSNPsInLeftFR > 0 && numSNPsInRightFR == 0) ) {
        numSNPsWithAmbiguityInOneFlankingRegion ++;
      }

      if (debug) {
        System.out.println("&&&&&&&done making treemap");
      }

      return treeMap;
  }//end makeTreemap()

  /**
  * Outputs a SNP
  *
  * @param snp the SNP to write, with its flanking regions
  * @param writer the writer for the output file
  */
  private static void outputSNP(SNP snp, BufferedWriter writer) throws IOException {

    String lhFlankingRegionWithAmbigCodes = getFlankingRegionWithAmbigCodes(snp, true);
    String rhFlankingRegionWithAmbigCodes = getFlankingRegionWithAmbigCodes(snp, false);
    // The output is the left flank, then the bracketed polymorphism, then the right flank, written
    // one tab-separated line per shortlisted SNP.
    String snpSequence = lhFlankingRegionWithAmbigCodes + "[" + snp.getPolymorphism() + "]" + rhFlankingRegionWithAmbigCodes;
    writer.write(snp.refSeqName + "\t" + snp.position + "\t" + snpSequence + "\n");

    if (debug) {
      System.out.println("complete manifest for SNP " + snp.name + ":\n" + snpSequence);
    }

  }//end outputSNP


  /**
  * Gets a flanking region after ambiguity codes have been added
  *
  * @param isLeftFlankingRegion LHS or RHS flanking region?
  * @return sequence with ambiguity codes, if SNPs exist in the flanking region
  */
  public static String getFlankingRegionWithAmbigCodes(SNP targetSNP, boolean isLeftFlankingRegion) {

    if (debug) {
      System.out.println("\ngetting Flanking Region With Ambig Codes");
    }
    if (debug) {
      System.out.println("isLeftFlankingRegion = " + isLeftFlankingRegion);
    }

    String flankingRegSeq = null;
    ArrayList<SNP> snpsInFlankingRegion = null;

    if (isLeftFlankingRegion) {
      snpsInFlankingRegion = targetSNP.snpsInLeftFlankingRegion;
      flankingRegSeq = targetSNP.lhFlankingRegion;
    }
    else {
      snpsInFlankingRegion = targetSNP.snpsInRightFlankingRegion;
      flankingRegSeq = targetSNP.rhFlankingRegion;
    }//end else

    if (debug) {
      System.out.println("flankingRegSeq before = " + flankingRegSeq);
    }

    for (SNP flankingSNP : snpsInFlankingRegion) {

      int snpPosOnFlankingReg = -1;
      int distance = Math.abs(targetSNP.position - flankingSNP.position);

      if (isLeftFlankingRegion) {
        // The left region ends at the base just before the target. So a neighbour at distance d
        // sits d-1 places from its end. Example: left length 50 and distance 3 give index 47. This
        // holds only while the left region was not clipped at the contig start.
        snpPosOnFlankingReg = (targetSNP.lhFlankingRegion.length() - 1) - (distance - 1);
      }
      else {
        // The right region starts at position+1, so a neighbour at distance d lands at index d-1.
        // Example: distance 1 gives index 0.
        snpPosOnFlankingReg = distance - 1;
      }

      // Single-base neighbours get an IUPAC code for their two alleles. Indels and MNPs have no
      // single-base alleles set, so they are masked with N.
      if (!flankingSNP.isIndel && !flankingSNP.isMNP) {
        flankingRegSeq = SNPUtils.replaceBaseWithIUPACCode(flankingRegSeq, flankingSNP, snpPosOnFlankingReg);
      }
      else {
        flankingRegSeq = SNPUtils.replaceBaseWithN(flankingRegSeq, flankingSNP, snpPosOnFlankingReg);
      }

    }//end for

    if (debug) {
      System.out.println("flankingRegSeq after  = " + flankingRegSeq);
    }

    return flankingRegSeq;
  }//end getFlankingRegionWithAmbigCodes


  /**
  * Adds SNPs that are within flanking regions to a particular SNP.
  * SNPs are added to either the left or right flanking region.
  * Flagging this also tells us which region will need ambiguity codes.
  *
  * @param targetSNP the SNP that should be looked at when looking for other SNPs
  * that lie in the flanking regions
  * @param sortedMapofSNPsInRegion a sorted list of all SNPs within a region
  * @param flankingRegionLength flanking region length
  */
  private static void addSNPsInFlankingRegions(SNP targetSNP, TreeMap<Integer, SNP> sortedMapofSNPsInRegion, int flankingRegionLength) {

    if (debug) {
      System.out.println("adding SNPs In Flanking Regions");
    }

    Iterator it = sortedMapofSNPsInRegion.entrySet().iterator();
    while (it.hasNext()) {
      //get SNP
      Map.Entry<Integer, SNP> entry = (Map.Entry<Integer, SNP>)it.next();
      SNP snp = entry.getValue();

      if (sortedMapofSNPsInRegion.entrySet().size() == 1 && debug) {
        System.out.println("only SNP in region");
      }

      // This compares by reference. The target itself is never put in the map by makeTreemap, so
      // this check only guards against a shared object.
      if (targetSNP != snp) {
        if (debug) {
          System.out.println("\ncomparing to: " + snp);
        }
        int distance = targetSNP.position - snp.position;

        // This is less-than-or-equal, so a neighbour exactly flankingRegionLength away, at the
        // outermost flank base, is marked.
        if (Math.abs(distance) <= flankingRegionLength) {
          //negative distance = right flanking region of target SNP
          if (distance < 0) {
            targetSNP.snpsInRightFlankingRegion.add(snp);
            if (debug) {
              System.out.println("SNP in right flanking region: " + snp);
            }
          }
          //positive distance = left flanking region of target SNP
          else {
            targetSNP.snpsInLeftFlankingRegion.add(snp);
            if (debug) {
              System.out.println("SNP in left flanking region: " + snp);
            }
          }

          //flag SNP that SNPs are in the flanking region
          snp.otherSNPsInFlankingRegion = true;
        }//end if distance <= flankingRegionLength
      }//end if targetSNP != snp
    }
  }//end addSNPsInFlankingRegions() method
}
