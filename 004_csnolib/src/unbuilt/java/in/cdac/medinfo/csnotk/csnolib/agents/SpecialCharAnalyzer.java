/*
 * A Lucene analyzer that removes every "(" and ")" before tokenizing, then splits on whitespace
 * and lowercases each token.
 */
package in.cdac.medinfo.csnotk.csnolib.agents;

import java.io.Reader;
import java.util.regex.Pattern;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.core.LowerCaseFilter;
import org.apache.lucene.analysis.core.WhitespaceTokenizer;
import org.apache.lucene.analysis.pattern.PatternReplaceCharFilter;

class SpecialCharAnalyzer extends Analyzer {

	@Override
	protected Reader initReader(String fieldName, final Reader reader) {
		// The ")" filter wraps the "(" filter, so both are applied to the raw text. "Fracture
		// (Disorder)" gives "fracture" and "disorder", and "(a)(b)" gives the single token "ab".
		final PatternReplaceCharFilter cf = new PatternReplaceCharFilter(Pattern.compile("\\("), "", reader);
		return new PatternReplaceCharFilter(Pattern.compile("\\)"), "", cf);
	}
	
	@Override
	protected TokenStreamComponents createComponents(String fieldName) {
		final WhitespaceTokenizer token = new WhitespaceTokenizer();
		final LowerCaseFilter fil = new LowerCaseFilter(token);
		return new TokenStreamComponents(token, fil);
	}

}
