/*
 * Plain holder for one filter rule: the filter kind, the record property it applies to, the
 * expression, and the reply to give on a match.
 */
package org.nornevio.logging.logger.config;

import org.nornevio.logging.logger.config.constant.FilterProperty;
import org.nornevio.logging.logger.config.constant.FilterReply;
import org.nornevio.logging.logger.config.constant.FilterType;

public class LogFilter {

    private FilterType name;
    /**
     * Either LOGGER_NAME or MESSAGE, naming the record property the rule applies to.
     */
    private FilterProperty applyOn;
    /**
     * Text of the rule; with the RegEx filter type it is a regular expression.
     */
    private String expression;
    private FilterReply onMatch;

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public FilterReply getOnMatch() {
        return onMatch;
    }

    public void setOnMatch(FilterReply onMatch) {
        this.onMatch = onMatch;
    }


    public FilterProperty getApplyOn() {
        return applyOn;
    }

    public void setApplyOn(FilterProperty applyOn) {
        this.applyOn = applyOn;
    }

    public FilterType getName() {
        return name;
    }

    public void setName(FilterType name) {
        this.name = name;
    }
}
