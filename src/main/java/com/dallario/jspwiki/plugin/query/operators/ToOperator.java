/*
 * Prefix TO operator and Modifier, built like BY but asking the provider for getRefersTo instead
 * of getReferredBy. It requires Operand.NULL on the left and evaluates the right operand with
 * itself as the modifier.
 */
package com.dallario.jspwiki.plugin.query.operators;

import com.dallario.jspwiki.plugin.query.Operand;
import com.dallario.jspwiki.plugin.query.ReferenceInfoProvider;

import java.util.Collection;

class ToOperator extends Operator implements Modifier
{
    /** Constructor for ToOperator. */
    ToOperator()
    {
        super ("TO");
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
                "ToOperator expects left operand to be the NULL operand.");
        }

        // The incoming modifier is dropped in favour of this one.
        return (right.evaluate (this, refInfoProvider, pageName));
    }

    /*
     * @see Modifier#evaluate(ReferenceInfoProvider, String, String)
     */
    public boolean evaluate(
        ReferenceInfoProvider refInfoProvider, String canidateName,
        String termName)
    {
        // Example: if getRefersTo for candidate Main returns a collection holding Start, term
        // Start gives true; a term not in it, or a null collection, gives false.
        Collection referers = refInfoProvider.getRefersTo (canidateName);
        if (referers == null) { return (false); }

        return (referers.contains (termName));
    }
}
