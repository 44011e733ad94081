package com.tencent.tmf.statistics.impl.xlog.file.naming;

/**
 * fixed log file name, no daily roll over, only when file size increased larger
 * then threshold
 */
public class FixedNameProvider implements NameProvider {

    /**
     * Every record goes to this one name. The file rolls only by size, into name + ".bak".
     */
    private final String fixedName;

    public FixedNameProvider(String fixedName) {
        this.fixedName = fixedName;
    }

    @Override
    public String getFileName(int level, long timestamp) {
        return fixedName;
    }

    @Override
    public boolean isDailyRoll() {
        return false;
    }
}
