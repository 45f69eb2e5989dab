/*
 * Declares the test each expression node applies to one page, and a shared NULL placeholder that
 * prints as empty text and evaluates to true, filling unset expression slots.
 */
package com.dallario.jspwiki.plugin.query;

import com.dallario.jspwiki.plugin.query.operators.Modifier;

public interface Operand {
    Operand NULL = new NullOperand();

    boolean evaluate(Modifier modifier, ReferenceInfoProvider referenceInfo, String currentPageName);

    class NullOperand implements Operand {

        private NullOperand() {
        }

        public String toString() {
            return "";
        }

        public boolean evaluate(Modifier modifier, ReferenceInfoProvider referenceInfo, String currentPageName) {
            return true;
        }
    }
}
