package com.dallario.jspwiki.plugin.query.operators;

import com.dallario.jspwiki.plugin.query.ReferenceInfoProvider;

/**
 * A {@link Modifier} is produced by a prefix operator such as {@link IsOperator IS} and is applied to the
 * operand that follows it. For example, the expression <code>IS PageName</code> applies the
 * {@link IsOperator IS} modifier to the term <code>PageName</code>.
 */
public interface Modifier
{
    /**
     * The {@link Modifier} applies itself to the {@link ReferenceInfoProvider}, the candidate page name and
     * the term name.
     * @return True if the evaluation passes.
     */
    public boolean evaluate (
        ReferenceInfoProvider refInfoProvider, String candidateName,
        String termName);
}
