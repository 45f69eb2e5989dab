/*
 * Prefix IS operator and Modifier. It requires Operand.NULL on the left and evaluates the right
 * operand with itself as the modifier. Its modifier test is a case-insensitive comparison of the
 * candidate name with the term name.
 */
package com.dallario.jspwiki.plugin.query.operators;

import com.dallario.jspwiki.plugin.query.Operand;
import com.dallario.jspwiki.plugin.query.ReferenceInfoProvider;

public class IsOperator extends Operator implements Modifier
{
    /** Constructor for IsOperator. */
    IsOperator()
    {
        super ("IS");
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
                "IsOperator expects left operand to be the NULL operand.");
        }

        // Passing this, rather than the incoming modifier, makes the right operand compare names
        // with the rule below.
        return (right.evaluate (this, refInfoProvider, pageName));
    }

    /*
     * @see Modifier#evaluate(ReferenceInfoProvider, String, String)
     */
    public boolean evaluate(
        ReferenceInfoProvider refInfoProvider, String canidateName,
        String termName)
    {
        // Case is ignored, so candidate Main matches term MAIN; a null term gives false.
        return (canidateName.equalsIgnoreCase (termName));
    }
}
