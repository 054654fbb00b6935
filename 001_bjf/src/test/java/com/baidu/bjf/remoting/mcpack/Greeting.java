/*
 * A remote service contract for the RPC tests, covering a plain string call, a list of data
 * objects, a void call that changes server state, a call that throws, and a call that sleeps for
 * timeout checks.
 */
package com.baidu.bjf.remoting.mcpack;

import java.util.List;

public interface Greeting {

    /**
     * Person has only public fields, so the tests can read the decoded values directly.
     */
    class Person {
        public String name;
        public int length;
    }

    String greet(String name);

    List<Person> people(List<String> names);

    void remember(String name);

    String fail(String message);

    String slow(int millis) throws InterruptedException;
}
