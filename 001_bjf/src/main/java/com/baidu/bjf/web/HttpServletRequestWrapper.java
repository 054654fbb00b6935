/*
 * Servlet request wrapper that overlays a map of preset parameters on the real request parameters.
 * Each accessor merges the two sources in its own way: the single-value lookup and the parameter
 * map let preset entries take precedence, the name list is the union of both, and the values array
 * combines request and preset values. Without a preset map every accessor returns what the wrapped
 * request gives.
 */
package com.baidu.bjf.web;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.ArrayUtils;

/**
 * 
 * 描述 : 对HttpServletRequest的wrapper,用于应对预先设置好的参数情况
 *
 */
public class HttpServletRequestWrapper extends javax.servlet.http.HttpServletRequestWrapper {
    /**
     * Preset values are expected to be String or String[]; entries of other types are ignored by
     * getParameter and getParameterValues but still appear in getParameterMap and
     * getParameterNames.
     */
    private Map securityParameterMap;
    
    /**
     * Leaves the preset map null, so nothing is overlaid.
     */
    public HttpServletRequestWrapper(HttpServletRequest request) {
        super(request);
    }
    
    public HttpServletRequestWrapper(HttpServletRequest request, Map securityParameterMap){
        this(request);
        this.securityParameterMap = securityParameterMap;
    }

    /* (non-Javadoc)
     * @see javax.servlet.ServletRequestWrapper#getParameter(java.lang.String)
     */
    @Override
    public String getParameter(String name) {
        // A non-null preset value wins (the first of a String[]); otherwise the value comes from
        // the real request.
        if(securityParameterMap != null){
            Object v = securityParameterMap.get(name);
            // An empty preset array counts as no value and falls through to the request.
            if(v instanceof String[] && ((String[])v).length > 0){
                return ((String[])v)[0];
            }
            if(v instanceof String){
                return (String)v;
            }
        }
        return super.getParameter(name);
    }

    /* (non-Javadoc)
     * @see javax.servlet.ServletRequestWrapper#getParameterMap()
     */
    @Override
    public Map getParameterMap() {
        // Returns a new map of the preset entries plus any request entry missing from them, so
        // preset keys shadow request keys and the preset map itself stays as given.
        Map map = super.getParameterMap();
        if(securityParameterMap != null){
            Map merged = new HashMap(securityParameterMap);
            Set keys = map.keySet();
            Iterator iter = keys.iterator();
            while(iter.hasNext()){
                Object key = iter.next();
                if(!merged.containsKey(key)){
                    merged.put(key, map.get(key));
                }
            }
            return merged;
        }
        return map;
    }

    /* (non-Javadoc)
     * @see javax.servlet.ServletRequestWrapper#getParameterNames()
     */
    @Override
    public Enumeration getParameterNames() {
        // Request names keep their order and come first; preset names are appended only when not
        // already listed, so each name appears once.
        Enumeration names = super.getParameterNames();
        Vector vector = new Vector();
        while(names.hasMoreElements()){
            vector.add(names.nextElement());
        }
        if(securityParameterMap != null){
            Set keys = securityParameterMap.keySet();
            Iterator iter = keys.iterator();
            while(iter.hasNext()){
                Object key = iter.next();
                // Vector.contains compares with equals by scanning the whole list for each preset
                // key.
                if(!vector.contains(key)){
                    vector.add(key);
                }
            }
        }
        return vector.elements();
    }

    /* (non-Javadoc)
     * @see javax.servlet.ServletRequestWrapper#getParameterValues(java.lang.String)
     */
    @Override
    public String[] getParameterValues(String name) {
        String[] values = super.getParameterValues(name);
        // A missing request value becomes an empty array, so the method returns an empty array
        // rather than null even when neither source has the name.
        if(values == null){
            values = new String[0];
        }
        if(securityParameterMap != null && securityParameterMap.containsKey(name)){
            Object value = securityParameterMap.get(name);
            if(value instanceof String){
                // A preset String goes first and request values follow: request a=[x] with preset
                // a="p" gives [p, x], matching getParameter.
                values = (String[])ArrayUtils.add(values, 0, (String)value);
            } else if(value instanceof String[]){
                // A preset array is appended after the request values: request a=[x] with preset
                // a=[p, q] gives [x, p, q], so element 0 here can differ from what getParameter
                // returns.
                values = (String[])ArrayUtils.addAll(values, (String[])value);
            }
        }
        return values;
    }
}
