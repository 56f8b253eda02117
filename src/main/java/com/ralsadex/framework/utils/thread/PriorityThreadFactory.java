/*
 * Creates named threads that set their own Android thread priority when they start. Names are the
 * prefix plus a shared AtomicInteger counter, e.g. "worker-0", then "worker-1". The priority is
 * applied inside run() because setThreadPriority(int) acts on the calling thread, so it must run
 * on the new thread rather than on the thread that calls newThread.
 */
package com.ralsadex.framework.utils.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 一个创建线程的工厂
 */
public class PriorityThreadFactory implements ThreadFactory {
    private final int mPriority;  
    private final AtomicInteger mNumber = new AtomicInteger();  
    private final String mName;  

    /**
     * 创建一个线程工厂，用来创建固定优先级、有名字的线程
     * 
     * @param name 创建的线程的名字
     * @param priority 线程优先级
     */
    public PriorityThreadFactory(String name, int priority) {  
        mName = name;  
        mPriority = priority;  
    }  

    @Override
    public Thread newThread(Runnable r) {  
        return new Thread(r, mName + '-' + mNumber.getAndIncrement()) {
            @Override
            public void run() {
                
                android.os.Process.setThreadPriority(mPriority);
                
                super.run();
            }  
        };  
    }  
}
