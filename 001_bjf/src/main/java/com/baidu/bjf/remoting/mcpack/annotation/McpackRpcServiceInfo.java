package com.baidu.bjf.remoting.mcpack.annotation;

/**
 * RPC service information.
 * 
 * 
 */
public class McpackRpcServiceInfo {
        /**
         * Fields start at Java defaults (null and 0), not the annotation defaults; for example,
         * transactionTimeOut is 0 rather than 300000 until set. The resolver fills them through
         * AnnotationWrapper.wrapMcpackRpcService.
         */
        private Class serviceInterface;
        private String transactionManagerBeanName;
        private long transactionTimeOut;
        private String authenticator;
        private String authenticatorBeanName;

        /**
         * @param serviceInterface
         *                the serviceInterface to set
         */
        public void setServiceInterface(Class serviceInterface) {
                this.serviceInterface = serviceInterface;
        }

        /**
         * @param transactionManagerBeanName
         *                the transactionManagerBeanName to set
         */
        public void setTransactionManagerBeanName(String transactionManagerBeanName) {
                this.transactionManagerBeanName = transactionManagerBeanName;
        }

        /**
         * @param transactionTimeOut
         *                the transactionTimeOut to set
         */
        public void setTransactionTimeOut(long transactionTimeOut) {
                this.transactionTimeOut = transactionTimeOut;
        }

        /**
         * @param authenticator
         *                the authenticator to set
         */
        public void setAuthenticator(String authenticator) {
                this.authenticator = authenticator;
        }

        /**
         * @param authenticatorBeanName
         *                the authenticatorBeanName to set
         */
        public void setAuthenticatorBeanName(String authenticatorBeanName) {
                this.authenticatorBeanName = authenticatorBeanName;
        }

        /**
         * @return the serviceInterface
         */
        public Class serviceInterface() {
                // Accessor names match McpackRpcService members, so an info object reads like the
                // annotation it was built from.
                return serviceInterface;
        }

        /**
         * @return the transactionManagerBeanName
         */
        public String transactionManagerBeanName() {
                return transactionManagerBeanName;
        }

        /**
         * @return the transactionTimeOut
         */
        public long transactionTimeOut() {
                return transactionTimeOut;
        }

        /**
         * @return the authenticator
         */
        public String authenticator() {
                return authenticator;
        }

        /**
         * @return the authenticatorBeanName
         */
        public String authenticatorBeanName() {
                // Returned exactly as stored; no bean lookup or validation happens here.
                return authenticatorBeanName;
        }
}
