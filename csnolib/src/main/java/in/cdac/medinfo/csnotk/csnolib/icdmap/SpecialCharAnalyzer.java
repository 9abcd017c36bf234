/*
 * Lucene analyzer that splits text only at whitespace and lower-cases each token, so punctuation
 * and other special characters stay inside tokens rather than being dropped.
 */
package in.cdac.medinfo.csnotk.csnolib.icdmap;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.core.LowerCaseFilter;
import org.apache.lucene.analysis.core.WhitespaceTokenizer;

/**
 * 
 * Analyzer class for lucene to handle Special Characters
 *
 */
class SpecialCharAnalyzer extends Analyzer {
	@Override
	protected TokenStreamComponents createComponents(String fieldName) {
		WhitespaceTokenizer wt = new WhitespaceTokenizer();
		LowerCaseFilter lf = new LowerCaseFilter(wt);
		return new TokenStreamComponents(wt, lf);
	}

}
