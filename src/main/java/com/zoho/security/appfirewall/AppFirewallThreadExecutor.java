/*
 * Runs AFResourceAccessThread tasks on one shared thread pool, created on first use with sizes
 * taken from AppFirewallProperties.
 */
package com.zoho.security.appfirewall;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AppFirewallThreadExecutor
{

    private static ThreadPoolExecutor executor = null;

    static void init () {

        int queueSize = AppFirewallProperties.getAppFirewallThreadQueueSize ();

        int maxThreadSize = AppFirewallProperties.getAppFirewallMaxThreadSize ();

        BlockingQueue<Runnable> queue =  new LinkedBlockingQueue<Runnable> (queueSize);

        // Five core threads run first; extra threads up to maxThreadSize start only when the
        // bounded queue is full, and idle extras stop after 2 seconds.
        executor = new ThreadPoolExecutor (5, maxThreadSize, 2, TimeUnit.SECONDS, queue);

    }

    /**
     * Synchronized so that only one pool is ever built; changes to the sizes after the first call
     * are ignored.
     */
    public static synchronized void execute (AFResourceAccessThread thread) {

        if(executor==null){

            init ();
        }

        executor.execute (thread);
    }

}
