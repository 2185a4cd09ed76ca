package utils.oneoffs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class ExtractSNPsFromVCF {

	/**
	 * Only opens the file given as args[0], which fails with no arguments; nothing is read or
	 * written.
	 */
	public static void main(String[] args) {
		try {
			File searchTermFile = new File(args[0]);
			new BufferedReader(new FileReader(searchTermFile));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
