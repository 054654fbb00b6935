package com.baidu.bjf.scheduling.forkjoin;

import java.io.Serializable;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * FJ框架.
 *
 * @param <V>
 */
public interface MapReduce<V extends Serializable> {

    /**
     * 分割任务.
     *
     * @return 返回当前要执行的固定数量的所有任务.
     */
    public Set<V> map();

    /**
     * 创建Task任务.
     *
     * @param mapList
     * @return 返回task任务集合.
     */
    public Set<Callable<V>> buildTasks(Set<V> mapList);

    /**
     * 聚合结果.
     *
     * @param totalList
     */
    public void reduce(List<V> totalList);

}
