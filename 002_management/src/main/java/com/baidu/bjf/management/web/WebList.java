package com.baidu.bjf.management.web;

import java.io.PrintWriter;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

/**
 * Show the list of modules.
 */
public class WebList {

    /**
     * Render the list of modules in two-column html format.
     *
     * @param webModules     the list of modules.
     * @param module         the requested module.
     * @param out            the writer to render result.
     * @param parentReqUrl   the URL of parent request.
     * @param reqUrl         the URL of request.
     * @param httpRequest    http request.
     * @param httpResponse   http response.
     */
    public static void showList(final
                                Map<String, WebManagerModule> webModules,
                                WebManagerModule module,
                                PrintWriter out,
                                String parentReqUrl,
                                String reqUrl,
                                final HttpServletRequest httpRequest,
                                final HttpServletResponse httpResponse) {
        // Without a selected module the right column stays empty and has an empty heading.
        String rightHead = "";
        String right = "";
        if (module != null) {
            rightHead = module.getName();
            // The module's output goes into the page as returned, so it must already be HTML.
            right = module.doAction(reqUrl,
                httpRequest, httpResponse);
        }
        String left = "";
        int width = 0;
        if (webModules != null) {
            Set<String> keySet = webModules.keySet();
            StringBuilder builder = new StringBuilder();
            String template = "<a href='%s'>%s</a><br>";
            // Links follow the map's key order, which is unspecified for the HashMap the filter
            // builds.
            for (String key : keySet) {
                String name =
                    webModules.get(key).getName();
                // Each link is parentReqUrl plus "/" plus the module key, the last path segment
                // the filter looks up.
                String value = String.format(template,
                    parentReqUrl
                        + "/" + key,
                    name);
                if (name.length() > width) {
                    width = name.length();
                }
                builder.append(value);
            }
            left = builder.toString();
            // The dashed rule is five characters wider than the longest name; a longest name
            // "cache" of length 5 gives 10 dashes. With no modules the width stays 0 and no rules
            // are drawn.
            if (width > 0) {
                String splitLine =
                    StringUtils.repeat(
                        "-",
                        width + 5);
                left = splitLine
                    + "<br>" + left
                    + splitLine;
            }
        }
        String content =
            getTwoColumnsTable(left,
                rightHead, right);
        out.print(content);
    }

    /**
     * Render two-column html table.
     *
     * @param left      the html content of left
     * @param rightHead the html title of right
     * @param right     the html content of right
     * @return the html format string contains a two-column table.
     */
    private static String getTwoColumnsTable(String left,
                                             String rightHead, String right) {
        StringBuilder builder = new StringBuilder();
        builder.append("<TABLE border=1 cellspacing=0  width=100% bordercolorlight=#333333 bordercolordark=#efefef>");
        builder.append("<THEAD>");
        builder.append("   <TR bgcolor=#cccccc>");
        builder.append("     <TH>").append(
            "Managed Item List").append("</TH>");
        builder.append("     <TH>").append(rightHead)
            .append("</TH>");
        builder.append("   </TR>");
        builder.append(" </THEAD> ");
        // Values are appended without escaping, so left, rightHead and right must already be HTML.
        builder.append(" <TR><TD>").append(left).append("</TD>");
        builder.append(" <TD>").append(right).append("</TD></TR>");
        builder.append("</TABLE>");
        return builder.toString();
    }

}
