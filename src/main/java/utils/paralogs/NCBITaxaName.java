/*
 * Declares an empty public class with no fields or methods.
 */
package utils.paralogs;

public class NCBITaxaName {

}
