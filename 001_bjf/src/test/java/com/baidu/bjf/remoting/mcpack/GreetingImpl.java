/*
 * Serves both Greeting and Echo from one object. Server state is a single field: remember sets it
 * and greet reports it, so a later call sees what an earlier call stored. The other methods build
 * a list of Person values, throw on request, or sleep for a given time.
 */
package com.baidu.bjf.remoting.mcpack;

import java.util.ArrayList;
import java.util.List;

public class GreetingImpl implements Greeting, Echo {

    /**
     * Shared by every caller of this instance, and "nobody" until remember is first called.
     */
    private String remembered = "nobody";

    public String greet(String name) {
        return "hello " + name + ", I remember " + remembered;
    }

    public List<Person> people(List<String> names) {
        List<Person> people = new ArrayList<Person>();
        for (String name : names) {
            Person person = new Person();
            person.name = name;
            // length is the number of chars in the name, so "cde" gives 3.
            person.length = name.length();
            people.add(person);
        }
        return people;
    }

    public void remember(String name) {
        remembered = name;
    }

    public String fail(String message) {
        // Always throws, and the message becomes part of the error the client sees.
        throw new IllegalStateException(message);
    }

    public String slow(int millis) throws InterruptedException {
        Thread.sleep(millis);
        return "slept";
    }

    public String echo(String text) {
        return "echo " + text;
    }
}
