/*
 * Spring rule-based transaction attribute that also carries a string key, settable after
 * construction. All three constructors only set up the inherited rollback and propagation
 * settings, so the key starts null, even when copying another attribute.
 */
package com.baidu.bjf.transaction.interceptor;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.transaction.interceptor.RuleBasedTransactionAttribute;

public class SmartRuleBasedTransactionAttribute extends RuleBasedTransactionAttribute {

    /*** serialVersionUID */
    private static final long serialVersionUID = 8830272160637334160L;

    /**
     * Null until setDynamicDataSourceKey is called.
     */
    private String dynamicDataSourceKey;

    public SmartRuleBasedTransactionAttribute() {
        super();
    }

    public SmartRuleBasedTransactionAttribute(int propagationBehavior, List rollbackRules) {
        super(propagationBehavior, rollbackRules);
    }

    public SmartRuleBasedTransactionAttribute(RuleBasedTransactionAttribute other) {
        super(other);
    }

    /**
     * @return the dynamicDataSourceKey
     */
    public String getDynamicDataSourceKey() {
        return dynamicDataSourceKey;
    }

    /**
     * @param dynamicDataSourceKey the dynamicDataSourceKey to set
     */
    public void setDynamicDataSourceKey(String dynamicDataSourceKey) {
        this.dynamicDataSourceKey = dynamicDataSourceKey;
    }

    public boolean hasDynamicDataSourceKey() {
        // Null, empty and whitespace-only keys all count as absent, following commons-lang
        // isNotBlank.
        return StringUtils.isNotBlank(getDynamicDataSourceKey());
    }
}
