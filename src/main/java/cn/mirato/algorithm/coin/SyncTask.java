/*
 * A runnable sync job that gathers pending records by key, then uploads them.
 */
package cn.mirato.algorithm.coin;

import java.util.ArrayList;
import java.util.Map;

public interface SyncTask extends Runnable{

	public Map<String, ArrayList<Map<String, String>>> collectPending();
	
	void upload();	 
}
