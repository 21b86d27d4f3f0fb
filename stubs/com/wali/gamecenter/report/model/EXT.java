// Stand-in for the Xiaomi game-center report library (com.wali.gamecenter.report), which no registry serves.
package com.wali.gamecenter.report.model;

import java.util.HashMap;

public class EXT extends HashMap<String, String> {
}
