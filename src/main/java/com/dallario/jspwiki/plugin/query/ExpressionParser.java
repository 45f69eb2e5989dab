/*
 * Turns a query string into an Expression tree in fixed stages. First a character-level syntax
 * check, then splitting into tokens, merging each [...] run into a Term, mapping keywords to
 * Operator constants, and finally folding parenthesised groups into nested Expressions from the
 * innermost out. The order matters: page names are only shielded from the keyword mapping once
 * they are Terms, and that mapping throws on any other leftover word. Failures surface as a
 * RuntimeException with a readable message.
 */
package com.dallario.jspwiki.plugin.query;

import com.dallario.jspwiki.plugin.query.operators.Operator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

class ExpressionParser {

    Expression parse(String queryString) {
        // A null or blank query returns before the syntax check, so it yields an empty Expression
        // instead of the missing-[]'s error.
        if ( null == queryString ) { return new Expression(null); }
        if ( queryString.trim().equals("") ) { return new Expression(null); }
        syntaxCheck(queryString);
        List list = chunk(queryString);
        list = collapseBracketedTerms(list);
        list = replaceOperators(list);
        list = explictExpressions(list);
        // When the whole query was one parenthesised group, e.g. "([A] OR [B])", the list holds a
        // single Expression and it is returned as-is rather than wrapped again.
        if ( list.size() == 1 && list.get(0) instanceof Expression ) {
            return (Expression) list.get(0);
        }
        return new Expression(list);
    }

    private List chunk(String s) {
        ArrayList list = new ArrayList();
        // Delimiters come back as tokens too, so "[A] AND" gives "[", "A", "]", " ", "AND". Only
        // the space counts as a separator, so a tab stays glued to a neighbouring word.
        StringTokenizer tokenizer = new StringTokenizer(s, "()[] ", true);
        while (tokenizer.hasMoreTokens()) {
            list.add(tokenizer.nextToken());
        }
        return list;
    }

    /**
     * Brackets and everything between them, spaces included, become one Term, so "[My Page]" keeps
     * its inner space and its brackets in the Term's text. syntaxCheckBrackets has already ruled
     * out nesting, so resetting the buffer on each "[" is enough.
     */
    private List collapseBracketedTerms(List inList) {
        List outList = new ArrayList(inList.size());
        StringBuffer termBuffer = new StringBuffer();
        boolean inTerm = false;
        Iterator iter = inList.iterator();
        while (iter.hasNext()) {
            String chunk = (String) iter.next();
            if (chunk.equals("[")) {
                termBuffer.setLength(0);
                inTerm = true;
            }
            if (inTerm) {
                termBuffer.append(chunk);
            } else {
                outList.add(chunk);
            }
            if (chunk.equals("]")) {
                inTerm = false;
                outList.add(new Term(termBuffer.toString()));
            }
        }
        return outList;
    }

    /**
     * Keywords match case-insensitively, so "and" and "AND" both give Operator.AND. Spaces are
     * dropped here, while Terms and parentheses pass through for the next stage.
     */
    private List replaceOperators(List inList) {
        List outList = new ArrayList(inList.size());
        Iterator iter = inList.iterator();
        while (iter.hasNext()) {
            Object nextObject = iter.next();
            if (!(nextObject instanceof String)) {
                outList.add(nextObject);
                continue;
            }
            String chunk = (String) nextObject;
            if ( chunk.equalsIgnoreCase("AND") ) {
                outList.add( Operator.AND );
            } else if ( chunk.equalsIgnoreCase("OR") ) {
                outList.add( Operator.OR );
            } else if ( chunk.equalsIgnoreCase("NOT") ) {
                outList.add( Operator.NOT );
            } else if ( chunk.equalsIgnoreCase("IS") ) {
                outList.add( Operator.IS );
            } else if ( chunk.equalsIgnoreCase("TO") ) {
                outList.add( Operator.TO );
            } else if ( chunk.equalsIgnoreCase("BY") ) {
                outList.add( Operator.BY );
            } else if ( chunk.equals(" ") ) {
                continue;
            } else if ( chunk.equals("(") ) {
                outList.add( chunk );
            } else if ( chunk.equals(")") ) {
                outList.add( chunk );
            } else {
                // Any other bare word, i.e. text outside [], stops parsing here.
                throw new RuntimeException("Unknown operator in page='' expression.");
            }
        }
        return outList;
    }

    /**
     * Each pass folds one group, because the last "(" before the first ")" always opens an
     * innermost pair. For [A] AND ([B] OR [C]), the tokens Term, AND, "(", Term, OR, Term, ")"
     * become Term, AND, Expression. The call then recurses until no "(" is left.
     */
    private List explictExpressions(List inList) {
        int lastOpen = findLastOpen(inList);
        if (-1 == lastOpen) {
            return inList;
        }
        int matchingClose = findNextClose(inList, lastOpen);
        if (-1 == matchingClose) {
            throw new RuntimeException("Mismatched or unbalanced ()'s in page=''.");
        }
        List tempList = inList.subList(lastOpen+1, matchingClose);
        Expression subExpression = null;
        // A group that already holds just one Expression, as in "(([A]))", is reused so the extra
        // parentheses add no tree level.
        if (1 == tempList.size() && tempList.get(0) instanceof Expression) {
            subExpression = (Expression) tempList.get(0);
        } else {
            subExpression = new Expression(tempList);
        }
        tempList = new ArrayList();
        tempList.addAll(inList.subList(0, lastOpen));
        tempList.add(subExpression);
        tempList.addAll(inList.subList(matchingClose+1, inList.size()));
        return explictExpressions(tempList);
    }

    private int findLastOpen(List inList) {
        int lastOpen = -1;
        for (int i = 0; i < inList.size(); i++) {
            Object element = inList.get(i);
            if (element instanceof String) {
                String s = (String) element;
                if (s.equals("(")) {
                    lastOpen = i;
                }
                if (s.equals(")")) {
                    break;
                }
            }
        }
        return lastOpen;
    }

    private int findNextClose(List inList, int startIndex) {
        int nextClose = -1;
        for (int i = startIndex; i < inList.size(); i++) {
            Object element = inList.get(i);
            if (element instanceof String) {
                String s = (String) element;
                if (s.equals(")")) {
                    nextClose = i;
                    break;
                }
            }
        }
        return nextClose;
    }

    private void syntaxCheck(String s) {
        char search[] = s.toCharArray();
        syntaxCheckBrackets(search);
        syntaxCheckParenthesis(search);
    }

    private void syntaxCheckBrackets(char [] chars) {
        int leftCount = 0;
        int rightCount = 0;
        for (int i = 0; i < chars.length; i++) {
            if ('[' == chars[i]) {
                leftCount++;
            }
            if (']' == chars[i]) {
                rightCount++;
            }
            // A running difference above one means a second "[" came before the first was closed,
            // e.g. "[[A]]" fails at its second character.
            if ((leftCount - rightCount) > 1) {
                throw new RuntimeException("[]'s are nested.");
            }
            if (rightCount > leftCount) {
                throw new RuntimeException("[]'s are mismatched.");
            }
        }
        if (rightCount != leftCount) {
            throw new RuntimeException("[]'s are not balanced.");
        }
        // A query with no [] at all is rejected, so at least one Term is always present.
        if (rightCount == 0 && leftCount == 0) {
            throw new RuntimeException("Page names must be surrounded by []'s.");
        }
    }

    /**
     * Unlike brackets, parentheses may nest; only a ")" with no earlier "(" or an unequal total is
     * rejected.
     */
    private void syntaxCheckParenthesis(char[] chars) {
        int leftCount = 0;
        int rightCount = 0;
        for (int i = 0; i < chars.length; i++) {
            if ('(' == chars[i]) {
                leftCount++;
            }
            if (')' == chars[i]) {
                rightCount++;
            }
            if (rightCount > leftCount) {
                throw new RuntimeException("()'s are mismatched.");
            }
        }
        if (rightCount != leftCount) {
            throw new RuntimeException("()'s are not balanced.");
        }
    }
}
