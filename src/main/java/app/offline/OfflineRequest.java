/*
 * Carries a built JCE request body and its bid-to-last-modified map to the reply parser.
 */
package app.offline;

import com.qq.taf.jce.JceStruct;

import java.util.Map;

public class OfflineRequest {
    public JceStruct struct;
    public Map<String, Long> map;
}
