/*
 * Receives the outcome of a search: a string array through setResult, or a Throwable through
 * searchErrorCallback.
 */
package at.iem.adaba;

public interface AdabaResultInterface {
    void setResult( String[] idKat );

    void searchErrorCallback(Throwable err );
}
