// Stand-in for HMS Scan Kit's HmsScanAnalyzerOptions (com.huawei.hms.ml.scan), written for this app.
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions {
    /**
     * Only the scan types are kept in this stub.
     */
    public final int[] scanTypes;

    private HmsScanAnalyzerOptions(int[] scanTypes) {
        this.scanTypes = scanTypes;
    }

    public static class Creator {
        private int[] types = {HmsScan.ALL_SCAN_TYPE};

        public Creator setHmsScanTypes(int... types) {
            this.types = types;
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(types);
        }
    }
}
