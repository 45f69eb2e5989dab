package com.dallario.jspwiki.plugin.query.operators;

import com.dallario.jspwiki.plugin.query.Operand;
import com.dallario.jspwiki.plugin.query.ReferenceInfoProvider;

public abstract class Operator
{
    /** A {@link NullOperator NULL} operator. */
    public static Operator NULL = new NullOperator();

    /** An {@link AndOperator AND} operator. */
    public static Operator AND = new AndOperator();

    /** An {@link OrOperator OR} operator. */
    public static Operator OR = new OrOperator();

    /** A {@link NotOperator NOT} operator. */
    public static Operator NOT = new NotOperator();

    /** An {@link IsOperator IS} operator. */
    public static Operator IS = new IsOperator();

    /** A {@link ToOperator TO} operator. */
    public static Operator TO = new ToOperator();

    /** A {@link ByOperator BY} operator. */
    public static Operator BY = new ByOperator();

    /** The textual name that represents this operator. */
    private final String m_name;

    /**
     * Constructor for Operator.
     */
    protected Operator(String name)
    {
        m_name = name;
    }

    /**
     * @see Object#toString()
     */
    public String toString()
    {
        return (m_name);
    }

    /**
     * True if the operator is an infix operator else false if it is a prefix operator.
     */
    public boolean isInfix()
    {
        return (true);
    }

    /**
     * True if the operator is a prefix operator else false if it is an infix operator.
     */
    public final boolean isPrefix()
    {
        return (!isInfix());
    }

    /**
     * Evaluates the expression as defined by the operator.
     */
    public abstract boolean evaluate(
        Operand left,
        Operand right,
        Modifier modifier,
        ReferenceInfoProvider refInfoProvider,
        String pageName);
}
