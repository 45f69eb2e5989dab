/*
 * Infix logical OR: the shared Operator.OR instance evaluates both operands under the same
 * modifier, provider and page name, and returns true when either is true.
 */
package com.dallario.jspwiki.plugin.query.operators;

import com.dallario.jspwiki.plugin.query.Operand;
import com.dallario.jspwiki.plugin.query.ReferenceInfoProvider;

class OrOperator extends Operator
{
    /** Constructor for OrOperator. */
    OrOperator()
    {
        super ("OR");
    }

    /**
     * @see Operator#evaluate(Operand, Operand, Modifier, ReferenceInfoProvider, String)
     */
    public boolean evaluate(
        Operand left,
        Operand right,
        Modifier modifier,
        ReferenceInfoProvider refInfoProvider,
        String pageName)
    {
        // Both sides are always evaluated, even when the left is already true.
        boolean lval = left.evaluate (modifier, refInfoProvider, pageName);
        boolean rval = right.evaluate (modifier, refInfoProvider, pageName);

        return ((lval || rval) ? true : false);
    }
}
