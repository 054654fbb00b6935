package com.baidu.bjf.example;

import com.baidu.bjf.cache.annotation.Cached;
import com.baidu.bjf.remoting.rmi.annotation.RmiProxy;
import com.baidu.bjf.remoting.rmi.annotation.RmiService;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * A short example of the library: the beans of example.xml export a service over RMI with
 * {@link RmiService}, call it through an {@link RmiProxy} field and keep its answers with
 * {@link Cached}.
 */
public class RmiCacheExample {

    /**
     * The interface the service is exported and called by.
     */
    public interface Greeter {

        String greet(String name);
    }

    /**
     * The exported service; it numbers its answers. Only the user "reader" may call it.
     */
    @RmiService(serviceName = "greeter", serviceInterface = Greeter.class, port = "${example.port}",
            authenticator = "${example.users}")
    public static class GreeterService implements Greeter {

        private int calls;

        public synchronized String greet(String name) {
            calls++;
            return "Hello, " + name + " (answer " + calls + " of the RMI service)";
        }

        public synchronized int getCalls() {
            return calls;
        }
    }

    /**
     * The client: its field is a proxy of the service, and its answers are kept in the built-in
     * in-memory cache.
     */
    public static class GreetingClient {

        @RmiProxy(serviceUrl = "rmi://127.0.0.1:${example.port}/greeter", serviceInterface = Greeter.class,
                username = "reader", password = "${example.password}")
        private Greeter greeter;

        @Cached(cacheName = "greetings", expiration = "${example.cacheSeconds}", opTimeOut = "0")
        public String greet(String name) {
            return greeter.greet(name);
        }
    }

    public static void main(String[] args) {
        // the library logs through log4j; off here, so that only the lines below print
        Logger.getRootLogger().setLevel(Level.OFF);
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("example.xml");
        try {
            GreetingClient client = (GreetingClient) context.getBean("greetingClient");
            GreeterService service = (GreeterService) context.getBean("greeterService");
            System.out.println("first call:  " + client.greet("Ada"));
            System.out.println("second call: " + client.greet("Ada"));
            System.out.println("calls that reached the RMI service: " + service.getCalls());
        } finally {
            // destroys the exporter and the proxy; the service's cleaner thread ends within 2 s
            context.close();
        }
    }
}
