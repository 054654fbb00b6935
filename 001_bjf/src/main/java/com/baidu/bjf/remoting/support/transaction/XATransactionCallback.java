package com.baidu.bjf.remoting.support.transaction;

/**
 * 事务分布式中间层支持
 *
 */
public interface XATransactionCallback {
    /**
     * 当服务端接收到带xid的调用时由{@link XASslRemoteInvocationExecutor}调用<br>
     * <pre>
     * 扩展此处可以做多节点的事务数据同步
     * </pre>
     * @param methodName
     * @param xid
     */
    void onTransaction(String methodName, String xid);
}
