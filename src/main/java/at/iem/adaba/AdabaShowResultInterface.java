package at.iem.adaba;

/**
 * Very primitive interface
 * for being able to show results
 * and updating them in a different component
 */
public interface AdabaShowResultInterface {
    /**
     * Lets another component display results and update them.
     */
    public void show(String a);
    public void show(String []a, int n);

}
