/*
 * Splits a sample name at "(" and prints the part count, then the text before and after it.
 */
package in.cdac.medinfo.csnotk.csnolib.test;

public class Test {

	public static void main(String[] args) {
		String text = "Myocardial Infarction (disorder) ";
		String textParts[] = text.split("\\(");
		System.out.println(textParts.length);
		System.out.println(textParts[0] + "\n" + textParts[1]);
	}
}
