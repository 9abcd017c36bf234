package in.cdac.medinfo.csnotk.csnolib.agents;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.core.LowerCaseFilter;
import org.apache.lucene.analysis.core.WhitespaceTokenizer;

/**
 * This class is only for the special characters in the descriptions.
 *
 */
class SpecialCharAnalyzer extends Analyzer {

	/**
	 * Method to build the token stream with lower case filter. 
	 */
	@Override
	protected TokenStreamComponents createComponents(String fieldName) {
		// Splits on whitespace only, so punctuation and special characters stay inside tokens,
		// which are then lowercased.
		WhitespaceTokenizer tokenizer = new WhitespaceTokenizer();
		LowerCaseFilter lowerCaseFilter = new LowerCaseFilter(tokenizer);
		return new TokenStreamComponents(tokenizer, lowerCaseFilter);
	}

}
