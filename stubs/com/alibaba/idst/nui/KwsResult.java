// Stand-in for the Alibaba intelligent-speech SDK (com.alibaba.idst.nui), which no registry serves:
// a wake-word result.
package com.alibaba.idst.nui;

public class KwsResult {
    public int type;
    public String kws;
}
