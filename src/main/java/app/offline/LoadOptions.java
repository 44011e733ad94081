package app.offline;

public class LoadOptions {
    public boolean enabled = false;
}
