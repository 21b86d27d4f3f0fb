// Stand-in for the Xiaomi game-center report library (com.wali.gamecenter.report), which no registry serves.
package com.wali.gamecenter.report;

public enum ReportType {
    LOGIN, PAY, UPDATE, MILINK, STATISTICS
}
