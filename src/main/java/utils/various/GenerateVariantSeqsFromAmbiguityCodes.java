/*
 * Uses BioJava to build the DNA ambiguity symbol that stands for C or T. It prints the symbol's
 * name, its runtime class, and the names of the bases it matches, separated by commas.
 */
package utils.various;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.biojava.bio.seq.DNATools;
import org.biojava.bio.symbol.Alphabet;
import org.biojava.bio.symbol.FiniteAlphabet;
import org.biojava.bio.symbol.IllegalSymbolException;
import org.biojava.bio.symbol.Symbol;

public class GenerateVariantSeqsFromAmbiguityCodes {

    public static void main(String args[]){
        try {
            Alphabet dna = DNATools.getDNA();
            
            Set symbolsThatMakeY = new HashSet();
            symbolsThatMakeY.add(DNATools.c());
            symbolsThatMakeY.add(DNATools.t());
            // getAmbiguity returns the single symbol matching any member of the set; a member
            // outside the alphabet raises IllegalSymbolException, which is caught below.
            Symbol y = dna.getAmbiguity(symbolsThatMakeY);
            
            System.out.println("Formal name of 'Y' is: " + y.getName());
            System.out.println("Class type of 'Y' is: " + y.getClass().getName());
            
            Alphabet matches = y.getMatches();
            System.out.print("The 'Y' Symbol is made of: ");
            
            // getMatches is declared to return a plain Alphabet; the cast to FiniteAlphabet is
            // what allows iterating its member symbols.
            for (Iterator i = ((FiniteAlphabet) matches).iterator();
                 i.hasNext(); ) {
                Symbol sym = (Symbol) i.next();
                System.out.print(sym.getName());
                // The comma is printed only between names, and no newline follows the last one.
                if(i.hasNext()) System.out.print(", ");
            }
           
        } catch (IllegalSymbolException ex) {
            ex.printStackTrace();
        }
    }
}
