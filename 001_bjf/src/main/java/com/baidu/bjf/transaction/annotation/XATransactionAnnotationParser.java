/*
 * Turns an XATransactional annotation on a method or class into a Spring transaction attribute.
 * parseTransactionAnnotation(AnnotatedElement) first copies every annotation member into an
 * XATransactionalInfo through wrapAnnotation. The overload then builds a
 * SmartRuleBasedTransactionAttribute from that info: propagation, isolation, timeout and read-only
 * are copied directly, the four rollback lists become rule objects, and the dynamic data source
 * key is carried across. Every attribute it returns is named XA, and elements without the
 * annotation yield null.
 */
package com.baidu.bjf.transaction.annotation;

import com.baidu.bjf.transaction.interceptor.SmartRuleBasedTransactionAttribute;

import java.io.Serializable;
import java.lang.reflect.AnnotatedElement;
import java.util.ArrayList;

import org.springframework.transaction.annotation.TransactionAnnotationParser;
import org.springframework.transaction.interceptor.NoRollbackRuleAttribute;
import org.springframework.transaction.interceptor.RollbackRuleAttribute;
import org.springframework.transaction.interceptor.TransactionAttribute;

public class XATransactionAnnotationParser implements TransactionAnnotationParser,
        Serializable {
	
	/**
	 * Name given to every attribute this parser builds, set as the last step of
	 * parseTransactionAnnotation.
	 */
	public static final String XA_ATTRIBUTE = "XA";

    private static final long serialVersionUID = -3178908969101421202L;

    @Override
    public TransactionAttribute parseTransactionAnnotation(AnnotatedElement ae) {
        XATransactionalInfo ann = this.wrapAnnotation(ae);
        if (ann != null) {
            return parseTransactionAnnotation(ann);
        } else {
            return null;
        }
    }
    
    /**
     * Reads only an XATransactional found through getAnnotation on ae and returns null when there
     * is none; otherwise the info's fields mirror the annotation members one to one, so the public
     * overload can equally take an info filled in by hand.
     */
    protected XATransactionalInfo wrapAnnotation(AnnotatedElement ae) {
    	XATransactional ann = ae.getAnnotation(XATransactional.class);
    	if(ann != null) {
    		XATransactionalInfo info = new XATransactionalInfo();
    		info.setDynamicDataSourceKey(ann.dynamicDataSourceKey());
    		info.setIsolation(ann.isolation());
    		info.setNoRollbackFor(ann.noRollbackFor());
    		info.setNoRollbackForClassName(ann.noRollbackForClassName());
    		info.setPropagation(ann.propagation());
    		info.setReadOnly(ann.readOnly());
    		info.setRollbackFor(ann.rollbackFor());
    		info.setRollbackForClassName(ann.rollbackForClassName());
    		info.setTimeout(ann.timeout());
    		return info;
    	}
    	return null;
    }

    /**
     * Parse the given annotation info and derive the corresponding
     * {@link org.springframework.transaction.TransactionDefinition} object.
     * @param ann the annotation info to parse
     * @return the corresponding TransactionAttribute object
     */
    public TransactionAttribute parseTransactionAnnotation(XATransactionalInfo ann) {
        SmartRuleBasedTransactionAttribute rbta
        	= new SmartRuleBasedTransactionAttribute();
        rbta.setPropagationBehavior(ann.propagation().value());
        rbta.setIsolationLevel(ann.isolation().value());
        rbta.setTimeout(ann.timeout());
        rbta.setReadOnly(ann.readOnly());

        // Rules are collected in a fixed order: rollbackFor classes, rollbackFor names,
        // noRollbackFor classes, noRollbackFor names. For example, rollbackFor={IOException.class}
        // with noRollbackForClassName={"Timeout"} yields a RollbackRuleAttribute followed by a
        // NoRollbackRuleAttribute. Each array is read through length, so an info built by hand
        // must hold non-null arrays, empty where unused.
        ArrayList<RollbackRuleAttribute> rollBackRules
                = new ArrayList<RollbackRuleAttribute>();
        Class[] rbf = ann.rollbackFor();
        for (int i = 0; i < rbf.length; i++) {
            RollbackRuleAttribute rule = new RollbackRuleAttribute(rbf[i]);
            rollBackRules.add(rule);
        }
        String[] rbfc = ann.rollbackForClassName();
        for (int i = 0; i < rbfc.length; i++) {
            RollbackRuleAttribute rule = new RollbackRuleAttribute(rbfc[i]);
            rollBackRules.add(rule);
        }
        Class[] nrbf = ann.noRollbackFor();
        for (int i = 0; i < nrbf.length; i++) {
            NoRollbackRuleAttribute rule = new NoRollbackRuleAttribute(nrbf[i]);
            rollBackRules.add(rule);
        }
        String[] nrbfc = ann.noRollbackForClassName();
        for (int i = 0; i < nrbfc.length; i++) {
            NoRollbackRuleAttribute rule = new NoRollbackRuleAttribute(nrbfc[i]);
            rollBackRules.add(rule);
        }
        // The rules are appended to the attribute's existing rule list rather than replacing it.
        rbta.getRollbackRules().addAll(rollBackRules);

        rbta.setDynamicDataSourceKey(ann.dynamicDataSourceKey());
        
        rbta.setName(XA_ATTRIBUTE);
        return rbta;
    }

}
