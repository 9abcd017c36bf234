/*
 * Orders descriptions for a search key, ignoring case: shorter terms come first, and among equal
 * lengths the term where the key appears earlier wins, then alphabetical order.
 */
package in.cdac.medinfo.csnotk.csnolib.util;

import in.cdac.medinfo.csnotk.csnolib.model.Description;

import java.util.Comparator;

public class KeyBasedComparator implements Comparator<Description> {
	
	private final String term;
	
	public KeyBasedComparator(String term){
		this.term = term.toLowerCase();
	}
	
	public int compare(Description o1, Description o2) {
		String str1 = o1.getTerm().toLowerCase();
		String str2 = o2.getTerm().toLowerCase();
		
		int index1 = str1.indexOf(term);
		int index2 = str2.indexOf(term);
		
		// With the key fever, "fever x" (index 0) sorts before "x fever" (index 2), since both
		// have length 7.
		if(str1.length()== str2.length()){
			if(index1 < index2){
				return -1;
			}else if(index1 > index2){
				return 1;
			}else {
				return str1.compareTo(str2);
			}
		}else if(str1.length()< str2.length()){
			return -1;
		}else if(str1.length()> str2.length()){
			return 1;
		}
		return 0;
	}
}
