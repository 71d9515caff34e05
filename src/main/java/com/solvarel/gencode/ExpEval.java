/*
 * Evaluates an ExpParser parse tree to a double, with 1 and 0 standing for true and false. eval
 * handles an empty tree and a lone string constant, and any other tree goes to eval2. eval2
 * switches on the node's operator code and recurses into leftTerm and rightTerm, or into
 * singleTerm for unary operators. Equality tests compare text when either side is a string
 * constant.
 */
package com.solvarel.gencode;

/**
 * Evaluates an expression tree
 */
public class ExpEval {

    public double eval(ExpOperand formula) {
        // A null tree is what ExpParser returns for a blank formula.
        if (formula == null) return 0;

        if (formula.isStringValue())
            return 1; // one is any string
        else
            return eval2(formula);
    }

    double eval2(ExpOperand formula) {
        int operator = formula.getOperator();
        double val;
        String sval;

        switch(operator) {

        case ExpParser.VALUE:       return formula.getNumericValue();
        case ExpParser.EXP:         return Math.pow(eval2(formula.leftTerm()), 
                                                    eval2(formula.rightTerm()));
        case ExpParser.MULT:        return eval2(formula.leftTerm()) *
                                           eval2(formula.rightTerm());
        case ExpParser.DIV:         return eval2(formula.leftTerm()) /
                                           eval2(formula.rightTerm());
        case ExpParser.PLUS:        return eval2(formula.leftTerm()) +
                                           eval2(formula.rightTerm());
        case ExpParser.MINUS:       return eval2(formula.leftTerm()) -
                                           eval2(formula.rightTerm());
        // The product is nonzero only when both sides are, e.g. 2 and -3 give -6, hence 1.
        case ExpParser.AND:         val = eval2(formula.leftTerm()) *
                                          eval2(formula.rightTerm());
                                    return val == 0 ? 0 : 1;
        case ExpParser.OR:          val = Math.abs(eval2(formula.leftTerm())) +
                                          Math.abs(eval2(formula.rightTerm()));
                                    // OR adds the absolute values of the sides: 0 only when both are 0.
                                    return val == 0 ? 0 : 1;
        // Unary nodes keep their operand on the right, which singleTerm returns.
        case ExpParser.NOT:         return eval2(formula.singleTerm()) == 0 ? 1 : 0;

        case ExpParser.EQUAL:
            // Both sides are compared as text, so a numeric side reads as its Double text: 5 =
            // '5.0' gives 1, while 5 = '5' gives 0.
            if (formula.leftTerm().isStringValue() ||
                formula.rightTerm().isStringValue()) {
                sval = formula.leftTerm().getStringValue();
                return sval.equals(formula.rightTerm().getStringValue()) ? 1 : 0;
            } else {
                // Numeric equality is exact double comparison.
                val = eval2(formula.leftTerm());
                return val == eval2(formula.rightTerm()) ? 1 : 0;
            }
        case ExpParser.DIFF:
            if (formula.leftTerm().isStringValue() ||
                formula.rightTerm().isStringValue()) {
                sval = formula.leftTerm().getStringValue();
                return sval.equals(formula.rightTerm().getStringValue()) ? 0 : 1;
            } else {
                val = eval2(formula.leftTerm());
                return val == eval2(formula.rightTerm()) ? 0 : 1;
            }
        case ExpParser.GT:          return eval2(formula.leftTerm()) >
                                           eval2(formula.rightTerm()) ? 1 : 0;
        case ExpParser.LT:          return eval2(formula.leftTerm()) <
                                           eval2(formula.rightTerm()) ? 1 : 0;
        case ExpParser.GE:          return eval2(formula.leftTerm()) >=
                                           eval2(formula.rightTerm()) ? 1 : 0;
        case ExpParser.LE:          return eval2(formula.leftTerm()) <=
                                           eval2(formula.rightTerm()) ? 1 : 0;

        case ExpParser.UMINUS:      return -eval2(formula.singleTerm());
        }

        // Operator codes not handled above evaluate to 0.
        return 0;
    }
}
