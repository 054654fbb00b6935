/*
 * Listener notified around each @Threaded call: onStart before submission, and onEnd from the pool
 * thread with the elapsed milliseconds and a success flag.
 */
package com.baidu.bjf.scheduling;

import com.baidu.bjf.scheduling.annotation.ThreadedInfo;

import java.lang.reflect.Method;

public interface ThreadEvent { 
    public void onStart(String id, ThreadedInfo threaded, Object bean, Method method, Object[] args);
    public void onEnd(String id, ThreadedInfo threaded, Object bean, Method method, Object[] args, long time, boolean success);
    
}
