/*
 * Turns a tab-separated resequencing table into FASTA and skips its first line as a header. In
 * two-allele mode each row yields two records, from columns 1 and 2, named from columns 3 to 5
 * with _allele1 and _allele2 suffixes. In single-allele mode each row yields one record from
 * column 0, named from columns 1 to 3.
 */
package utils.fasta;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class ConvertResequencingDataToFASTA {
    
    static final String USAGE = "java utils.fasta.ConvertResequencingDataToFASTA <infile> <outfile> <singleAllele true|false>";
    
    public static void main(String args[]){
        
        try {
            
            // A wrong argument count only prints the usage; execution continues, and a missing
            // argument then throws into the catch block below.
            if(args.length != 3){
                System.out.println(USAGE);
            }
            
            BufferedReader reader = new BufferedReader( new FileReader(new File(args[0])) );
            BufferedWriter writer = new BufferedWriter( new FileWriter(new File(args[1])) );
            
            // Boolean.parseBoolean is true only for "true" in any letter case; any other value
            // selects two-allele mode.
            boolean singleAllele = Boolean.parseBoolean(args[2]);
            
            String line = null;
            int count = 0;
            
            while( (line = reader.readLine()) != null){
                
                // count is the line number in the file, header included, so the first data row is
                // named seq2.
                count++;
                System.out.print("\rprocessing sequence " + count);

                // first line is a header
                if(count == 1){ continue; }
                
                String tokens[] = line.split("\t");
                
                if(!singleAllele){
                    
                    String allele1 = tokens[1].trim();
                    String allele2 = tokens[2].trim();
                    String seqName = "seq" + count + "_chr" + tokens[3] + "_pos" + tokens[4] + "_id" + tokens[5];

                    writer.write(">" + seqName + "_allele1" + "\n" + allele1 + "\n");
                    writer.write(">" + seqName + "_allele2" + "\n" + allele2 + "\n");
                    
                }
                else{
                    
                    String allele =  tokens[0].trim();
                    String seqName = "seq" + count + "_chr" + tokens[1] + "_pos" + tokens[2] + "_id" + tokens[3];
                    
                    writer.write(">" + seqName + "\n" + allele + "\n");
                    
                }
                
            }
            
            System.out.println("\n\nDONE");
            
            reader.close();
            writer.close();
            
        }
        catch(Exception e){
            e.printStackTrace();
        }
        
    }
    
    
}
