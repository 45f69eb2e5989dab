/*
 * Prefix NOT operator that requires Operand.NULL on the left, evaluates the right operand and
 * returns the inverse of its result.
 */
package com.dallario.jspwiki.plugin.query.operators;

import com.dallario.jspwiki.plugin.query.Operand;
import com.dallario.jspwiki.plugin.query.ReferenceInfoProvider;

class NotOperator extends Operator
{
    /** Constructor for NotOperator. */
    NotOperator()
    {
        super ("NOT");
    }

    /**
     * @see Operator#isInfix()
     */
    public boolean isInfix()
    {
        return (false);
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
        if (left != Operand.NULL)
        {
            throw new RuntimeException (
                "NotOperator expects left operand to be the NULL operand.");
        }

        // Unlike IS, TO and BY, NOT passes the caller's modifier through unchanged rather than
        // replacing it, so it only inverts whatever test the right operand applies.
        boolean rval = right.evaluate (modifier, refInfoProvider, pageName);

        return (!rval);
    }
}
