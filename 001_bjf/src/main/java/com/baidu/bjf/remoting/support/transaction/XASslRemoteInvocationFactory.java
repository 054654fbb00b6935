/*
 * Builds each outgoing RemoteInvocation and attaches the xid linked to the calling proxy, so the
 * server executor can group the calls. With an XA holder on the thread, the first call through a
 * proxy creates an xid, records the proxy as "beginTransaction" and opens the transaction through
 * TransactionHelper. Manual begin, commit or rollback calls on TransactionManager-typed interfaces
 * are then marked "ignore_xa_method_action"="true" unless a marker or the holder's status permits
 * them. Without a holder, a begin call creates the xid and commit or rollback drops it. Last, the
 * xid and the optional timeout are added as attributes.
 */
package com.baidu.bjf.remoting.support.transaction;

import com.baidu.bjf.remoting.support.ssl.SslRemoteInvocationFactory;
import com.baidu.bjf.remoting.support.transaction.utils.TransactionManagerUtils;
import com.baidu.bjf.transaction.TransactionHelper;
import com.baidu.bjf.transaction.TransactionHolder;
import com.baidu.bjf.transaction.TransactionManager;
import com.baidu.bjf.transaction.XATransactionHolder;

import java.util.Map;

import org.aopalliance.intercept.MethodInvocation;
import org.apache.log4j.Logger;
import org.springframework.aop.framework.ReflectiveMethodInvocation;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.util.Assert;

/**
 * 基于spring remote模块分布式事务控制器<br>
 * <b>该组件基于spring transaction但对其做了扩展</b>
 */
public class XASslRemoteInvocationFactory extends SslRemoteInvocationFactory {
    private static final Logger LOGGER = Logger.getLogger(XASslRemoteInvocationFactory.class);

    /**
     * Zero or less adds no tx_time_out attribute, so the server uses its own default.
     */
    private long transactionTimeOut;

    //TODO:修复多线程问题
    private static ThreadLocal<Boolean> xaBeginMark = new ThreadLocal<Boolean>();

    @Override
    public RemoteInvocation createRemoteInvocation(MethodInvocation methodInvocation) {
        RemoteInvocation ri = super.createRemoteInvocation(methodInvocation);
        // The proxy object is the key for both the xid map and the XA holder, so each proxy
        // carries its own xid.
        Object proxyObject = ((ReflectiveMethodInvocation) methodInvocation).getProxy();
        //TODO:获取所有的transactionId这里需要测试多层嵌套访问的时候仍然正常
        String xid = null;//当前xid
        //先判断自己
        xid = TransactionHolder.getTransactionIds().get(proxyObject);

        String methodName = methodInvocation.getMethod().getName();
        Class clazz = methodInvocation.getMethod().getDeclaringClass();

        //代理第一次执行的时候自动获取
        if (isXaHolderFound()) {
            Map<Object, String> holder = XATransactionHolder.getHolder();

            // First call through this proxy within the current holder.
            if (!holder.containsKey(proxyObject)) {
                holder.put(proxyObject, "beginTransaction");
                xid = beginTransaction(proxyObject);
                // isAssignableFrom is true when the declaring class is TransactionManager or one
                // of its supertypes, so only other interfaces get the explicit "false" mark here.
                if (!clazz.isAssignableFrom(TransactionManager.class)) {
                    ri.addAttribute("ignore_xa_method_action", "false");
                }
                // Set before TransactionHelper.beginTransaction, so the next call on this thread
                // through an already registered proxy is marked "false" and clears the mark.
                xaBeginMark.set(true);
                try {
                    //为了便于写法我在仅仅拦截的时候打开事务
                    TransactionHelper.beginTransaction(proxyObject);
                } catch (Throwable t) {
                    xaBeginMark.remove();
                    //事务没有开启则撤销该代理的登记和xid，调用以该错误失败
                    holder.remove(proxyObject);
                    TransactionHolder.getTransactionIds().remove(proxyObject);
                    // Registration is undone before rethrowing, so a later call through this proxy
                    // tries to begin again.
                    throw t;
                }
            } else {
                //TODO:把这块判断去掉 把--TransactionManager.getInstance().getRealInstance();   直接暴露这样用户就也不需要去动这个了 
                if (xaBeginMark.get() != null && xaBeginMark.get()) {
                    // Consumed once, so only a single call carries the mark.
                    ri.addAttribute("ignore_xa_method_action", "false");
                    xaBeginMark.remove();
                }
            }
        }

        if (clazz.isAssignableFrom(TransactionManager.class)) {
            if (TransactionManagerUtils.isBeginTransactionMethod(methodName)) {
                if (isXaHolderFound()) {
                    // With a holder, a manual begin is dropped unless an earlier step already
                    // marked this invocation. A dropped call returns without an xid, and the
                    // server returns before looking for one.
                    if (ri.getAttribute("ignore_xa_method_action") == null) {
                        ri.addAttribute("ignore_xa_method_action", "true");
                        LOGGER.warn("Ingore to invoke begin transaction method manually for " + clazz.getName());
                        return ri;
                    }
                } else {
                    // Each manual begin without a holder replaces the proxy's xid with a new one.
                    xid = beginTransaction(proxyObject);
                }
            } else if (TransactionManagerUtils.isCommitMethod(methodName)) {
                // Throws IllegalArgumentException when this proxy has no xid.
                Assert.hasText(xid, "No transaction begin in current requestion");

                if (isXaHolderFound()) {
                    Map<Object, String> holder = XATransactionHolder.getHolder();
                    String status = holder.get(proxyObject);
                    if (status == null) {
                        throw new RuntimeException("No transaction begin in current requestion");
                    }
                    //该代理不能单独去提交事务
                    if (!status.equals("commit")) {
                        // Only a holder status of exactly "commit" lets the call through; any
                        // other status ignores it and returns without an xid.
                        LOGGER.warn("Ingore to invoke commit transaction method manually for " + clazz.getName());
                        if (ri.getAttribute("ignore_xa_method_action") == null) {
                            ri.addAttribute("ignore_xa_method_action", "true");
                        }
                        return ri;
                    } else {
                        //别忘了清理掉holder的数据
                        TransactionHolder.getTransactionIds().remove(proxyObject);
                    }
                } else {
                    // Without a holder, commit always proceeds and ends the proxy's xid mapping.
                    TransactionHolder.getTransactionIds().remove(proxyObject);
                }
            } else if (TransactionManagerUtils.isRollbackMethod(methodName)) {
                if (isXaHolderFound()) {

                    Map<Object, String> holder = XATransactionHolder.getHolder();
                    String status = holder.get(proxyObject);
                    if (status == null) {
                        throw new RuntimeException("No transaction begin in current requestion");
                    }
                    // Only a holder status of exactly "rollback" lets the call through.
                    if (!status.equals("rollback")) {
                        LOGGER.warn("Ingore to invoke rollback transaction method manually for " + clazz.getName());
                        if (ri.getAttribute("ignore_xa_method_action") == null) {
                            ri.addAttribute("ignore_xa_method_action", "true");
                        }
                        return ri;
                    }

                    else {
                        //别忘了清理掉holder的数据
                        TransactionHolder.getTransactionIds().remove(proxyObject);
                    }

                } else {
                    // Without a holder, rollback always proceeds and ends the proxy's xid mapping.
                    TransactionHolder.getTransactionIds().remove(proxyObject);
                }
            }
        }
        // An xid already present on the invocation is kept.
        if (xid != null && ri.getAttribute("XID_PROPERTY_NAME") == null) {
            ri.addAttribute("XID_PROPERTY_NAME", xid);
            String xaMark = (String) ri.getAttribute("ignore_xa_method_action");
            if (xaMark == null || "false".equals(xaMark)) {
                LOGGER.info("transaction xid = " + xid + " methodName=" + methodName);
            }
            // Sent as text, which the server parses with NumberUtils.toLong.
            if (this.transactionTimeOut > 0) {
                ri.addAttribute("tx_time_out", transactionTimeOut + "");
            }
        }
        return ri;
    }

    private String beginTransaction(Object target) {
        // Overwrites any earlier xid registered for the same proxy.
        String xid = TransactionHolder.generateTransactionId();
        TransactionHolder.getTransactionIds().put(target, xid);
        return xid;
    }

    private boolean isXaHolderFound() {
        return XATransactionHolder.hasHolder();
    }

    public void setTransactionTimeOut(long transactionTimeOut) {
        this.transactionTimeOut = transactionTimeOut;
    }

}
