package cn.mirato.algorithm.sync;

/**
 * 数据同步任务接口
 */
public interface SyncTask extends Runnable {
}
