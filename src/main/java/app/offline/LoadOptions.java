/*
 * Plain holder of four public boolean load flags, each starting false.
 */
package app.offline;

public class LoadOptions {
    public boolean enabled = false;
    public boolean weApp;
    public boolean useBidDomain;
    public boolean resourceFlag;
}
