/*
 * Declares lookups that return search results as string arrays, whole or by sub-search.
 */
package at.iem.adaba;

public interface AdabaSearchInterface {

    public String[] getResultFromSubSearch(int num, boolean forceAll);

    public String[] getResultFromSubSearch(int num);

    public String[] getResultFromSearch();
}
