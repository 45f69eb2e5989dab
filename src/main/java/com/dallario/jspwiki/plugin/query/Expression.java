package com.dallario.jspwiki.plugin.query;

import com.dallario.jspwiki.plugin.query.operators.Modifier;
import com.dallario.jspwiki.plugin.query.operators.Operator;

import java.util.List;

/**
 * Binary tree node holding a left operand, an operator and a right operand. Each part starts as
 * its NULL sentinel, and the sentinels are compared by identity.
 */
public class Expression implements Operand {
    private static ExpressionParser m_parser = new ExpressionParser();

    public static Expression parse(String queryString) {
        return m_parser.parse(queryString);
    }

    private Operand m_left;
    private Operator m_operator;
    private Operand m_right;

    /**
     * A null or empty list leaves all three parts as NULL.
     */
    Expression(List elementList) {
        m_left = Operand.NULL;
        m_operator = Operator.NULL;
        m_right = Operand.NULL;
        if (null == elementList) { return; }
        if (0 == elementList.size()) { return; }
        processElements(elementList);
    }

    /**
     * Walks the list left to right and nests to the right, with no precedence. For example, "[a]
     * AND [b] OR [c]" becomes a AND (b OR c).
     */
    private void processElements(List elementList) {
        for (int i = 0; i < elementList.size(); i++) {
            Object element = elementList.get(i);
            if (isOperator(element) ) {
                Operator operator = (Operator) element;

                /* Check for consequtive infix operators */
                if (operator.isInfix()) {
                    // An infix operator followed directly by another infix operator cannot be
                    // parsed.
                    if (haveOperator()) {
                        throw new RuntimeException("Consequtive infix operators cannot be interperated.");
                    }
                    m_operator = operator;
                    continue;
                }

                /* Consequtive prefix operators should be adjacent to the operand.
                 * The only time I expect an m_operator on this code path is
                 * when the prefix is NOT. No state passes from one operator to
                 * the next so NOT is lost if it occurs ougtside of NOT AND and
                 * NOT OR sequences. */
                if (haveLeft() && !haveOperator()) {
                    /* implicit AND */
                    m_operator = Operator.AND;
                    m_right = newExpressionFromRemaining(elementList, i);
                    break;
                }

                // An operator is already set, as in "AND NOT", so this prefix operator starts the
                // right-hand subexpression.
                if (haveOperator()) {
                    m_right = newExpressionFromRemaining(elementList, i);
                    break;
                }

                // A prefix operator with no left operand becomes this node's operator, and the
                // left stays NULL.
                m_operator = operator;
                m_right = newExpressionFromRemaining(elementList, i+1);
                break;
            }

            // Any leftover token, such as an unconsumed "(", ends up here.
            if (!isOperand(element)) {
                throw new RuntimeException("Not an operator, not an operand, what is it?");
            }

            if (noLeftAndNoOperator()) {
                m_left = (Operand) element;
                continue;
            }

            // An operand after an operator, or a second operand straight after the left, starts
            // the right side. Everything from here to the end goes into it.
            m_right = newExpressionFromRemaining(elementList, i);
            break;
        }
    }

    private Expression newExpressionFromRemaining(List elementList, int i) {
        // The sub-list is a view of elementList. It is only read while the new Expression is being
        // constructed.
        List subList = elementList.subList(i,elementList.size());
        if (1 == subList.size() && subList.get(0) instanceof Expression) {
            // This reduces the tree depth.
            return (Expression) subList.get(0);
        }
        return new Expression(subList);
    }

    private boolean haveLeft() {
        if (Operand.NULL == m_left) { return false; }
        return true;
    }

    private boolean haveOperator() {
        if (Operator.NULL == m_operator) { return false; }
        return true;
    }

    private boolean noLeftAndNoOperator() {
        if (haveLeft() || haveOperator()) { return false; }
        return true;
    }

    /**
     * Equivalent to an instanceof check. A null element throws NullPointerException at getClass().
     */
    private boolean isOperand(Object element) {
        if (Operand.class.isAssignableFrom(element.getClass())) {
            return true;
        }
        return false;
    }

    private boolean isOperator(Object element) {
        if (Operator.class.isAssignableFrom(element.getClass())) {
            return true;
        }
        return false;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        String left = m_left.toString();
        String operator = m_operator.toString();
        String right = m_right.toString();

        buffer.append("(");

        /* Put a space after the Left if we have a Left and anything follows it. */
        buffer.append(left);
        // Example: left "[a]", operator "AND" and right "[b]" give "([a] AND [b])".
        if (!left.equals("") && ( !operator.equals("") || !right.equals("")) ) {
            buffer.append(" ");
        }

        /* Put a space between the Operator and the Right if we have an Operator. */
        buffer.append(operator);
        if (!operator.equals("")) {
            buffer.append(" ");
        }

        buffer.append(right);
        buffer.append(")");

        return buffer.toString().trim();
    }

    /**
     * Top-level evaluation passes no modifier.
     */
    public boolean accepts(String pageName, ReferenceInfoProvider refInfoProvider) {
        return evaluate(null, refInfoProvider, pageName);
    }

    /**
     * The operator decides the result entirely, including how it treats NULL operands.
     */
    public boolean evaluate(Modifier modifier, ReferenceInfoProvider refInfoProvider, String pageName) {
        return m_operator.evaluate(m_left, m_right, modifier, refInfoProvider, pageName);
    }
}
