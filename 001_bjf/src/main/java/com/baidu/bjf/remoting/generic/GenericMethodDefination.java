package com.baidu.bjf.remoting.generic;

/**
 * Describes one call for {@link GenericInvoker}: the service interface, the method name, the
 * arguments and whether the call runs inside a remote transaction.
 * 
 */
public class GenericMethodDefination {

    private Class serviceInterface;

    private String targetMethod;

    private Object[] arguments;

    private boolean transactionSupport = false;

    public Class getServiceInterface() {
        return serviceInterface;
    }

    /**
     * @param serviceInterface the interface the server's bean implements
     */
    public void setServiceInterface(Class serviceInterface) {
        this.serviceInterface = serviceInterface;
    }

    public String getTargetMethod() {
        return targetMethod;
    }

    /**
     * @param targetMethod the name of the method to call
     */
    public void setTargetMethod(String targetMethod) {
        this.targetMethod = targetMethod;
    }

    public Object[] getArguments() {
        return arguments;
    }

    /**
     * @param arguments the arguments of the call
     */
    public void setArguments(Object[] arguments) {
        this.arguments = arguments;
    }

    public boolean isTransactionSupport() {
        return transactionSupport;
    }

    /**
     * @param transactionSupport whether the call is wrapped in beginTransaction and commit or
     *            rollback
     */
    public void setTransactionSupport(boolean transactionSupport) {
        this.transactionSupport = transactionSupport;
    }
}
