package at.iem.adaba;

/**
 * Source of search results as string arrays, whole or per line.
 */
public interface AdabaSearchInterface {

    public String[] getResultFromSubSearch(int line, boolean column);

    public String[] getResultFromSubSearch(int line);

    public String[] getResultFromSearch();
}
