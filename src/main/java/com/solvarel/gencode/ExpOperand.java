package com.solvarel.gencode;

/**
 * A formula operand. It can be a single value,
 * a value or a sub-formula (parentesized) connected by an operator.
 * It is a node of a parse tree, format is defined in ExpParser
 */
public class ExpOperand {

    // operator for the expression
    int operator_;

    // value type 0-numeric 1-string
    int valuetype_ = 0;

    // rhv
    Object right_ = null;

    // lhv
    Object left_  = null;

    /**
     * For unary operators left is null and the operand sits in right.
     */
    public ExpOperand(int operator, Object left, Object right) {
        operator_ = operator;
        left_ = left;
        right_ = right;
    }

    public ExpOperand(String val) {
        operator_ = ExpParser.VALUE; // type is value
        left_ = val;
        valuetype_ = 1;  // String value
    }

    public ExpOperand(Double val) {
        operator_ = ExpParser.VALUE; // type is value
        left_ = val;
        // valuetype_ default is a numeric value
    }

    public int getOperator() {
        return operator_;
    }

    public ExpOperand leftTerm() {
        return (ExpOperand)left_;
    }

    public ExpOperand rightTerm() {
        return (ExpOperand)right_;
    }

    public ExpOperand singleTerm() {
        // Unary nodes store their operand in the right slot, as built by ExpParser.
        return rightTerm();
    }

    // returns true if this is a String constant string
    public boolean isStringValue() {
        return (operator_ == ExpParser.VALUE) && (valuetype_ == 1);
    }

    // returns the numeric value
    public double getNumericValue() {
        // Only valid for numeric values; a string value here throws ClassCastException.
        return ((Double)left_).doubleValue();
    }

    // returns the String value
    public String getStringValue() {
        return left_.toString();
    }

    // Returns a String representation of the expression
    public String toString() {
        StringBuffer b = new StringBuffer();

        // Operator nodes print in prefix form, e.g. "(+ 1.0 2.0)".
        if (operator_ != ExpParser.VALUE)
            b.append("(" + ExpParser.opString(operator_) + " ");
        if (left_ != null) b.append(left_.toString() + " ");
        if (right_ != null) b.append(right_.toString());
        if (operator_ != ExpParser.VALUE)
            b.append(")");

        return b.toString();
    }
}
