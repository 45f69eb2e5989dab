/*
 * Operator named by an empty string that joins at most one real operand with Operand.NULL,
 * evaluating both and returning their AND.
 */
package com.dallario.jspwiki.plugin.query.operators;

import com.dallario.jspwiki.plugin.query.Operand;
import com.dallario.jspwiki.plugin.query.ReferenceInfoProvider;

class NullOperator extends Operator
{
    /** Constructor for NullOperator. */
    NullOperator()
    {
        super ("");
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
        // Two non-NULL operands are rejected with a RuntimeException, so at least one side must be
        // Operand.NULL.
        if (Operand.NULL != left && Operand.NULL != right)
        {
            throw new RuntimeException (
                "A NullOperator with two good operands doesn't make sense.");
        }

        boolean lval = left.evaluate (modifier, refInfoProvider, pageName);
        boolean rval = right.evaluate (modifier, refInfoProvider, pageName);

        // The Operand.NULL side is evaluated too, so its own result takes part in the AND.
        return ((lval && rval) ? true : false);
    }
}
