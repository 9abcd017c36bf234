/*
 * Declares a serializable search contract that returns sets of Description: by query text, by
 * query text within an EnumSuffix category, or by category alone.
 */
package in.cdac.medinfo.csnotk.csnolib.api;

import in.cdac.medinfo.csnotk.csnolib.commons.EnumSuffix;
import in.cdac.medinfo.csnotk.csnolib.model.Description;

import java.io.Serializable;
import java.util.Set;

public interface SearchAgent extends Serializable {

    Set<Description> search(String query, int allHits);

    Set<Description> search(String query, EnumSuffix category, int allHits);
    
    Set<Description> search(EnumSuffix category, int allHits);
}
