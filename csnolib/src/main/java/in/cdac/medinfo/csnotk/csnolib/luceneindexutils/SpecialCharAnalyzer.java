/*
 * Builds a Lucene analyzer that splits text only on whitespace and lowercases each token, so
 * punctuation and special characters stay inside tokens.
 */
package in.cdac.medinfo.csnotk.csnolib.luceneindexutils;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.core.LowerCaseFilter;
import org.apache.lucene.analysis.core.WhitespaceTokenizer;

/**
 * The Class SpecialCharAnalyzer.
 */
class SpecialCharAnalyzer extends Analyzer {
    
    /* (non-Javadoc)
     * @see org.apache.lucene.analysis.Analyzer#createComponents(java.lang.String)
     */
    protected TokenStreamComponents createComponents(String fieldName) {
        // Splitting on whitespace alone keeps characters such as hyphens or parentheses within a
        // token.
        Tokenizer source = new WhitespaceTokenizer();
        // Lowercasing makes matching case-insensitive when the same analyzer processes both
        // indexed text and queries.
        TokenStream filter = new LowerCaseFilter(source);
        return new TokenStreamComponents(source, filter);
    }
}
