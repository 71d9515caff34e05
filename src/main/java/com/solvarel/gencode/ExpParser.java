package com.solvarel.gencode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.io.StringReader;
import java.util.Stack;

/**
 * Parser of a simple expression formula.
 * <p>
 * Operators: ^ * / + - and parentesis can be used with their standard
 * precedence, or, and or !(not), coparisons: = == != # > < <= >= are
 * also supported.
 * Numeric values can be given with decimal point or without,
 * string values must be enclosed between single quotes.
 * <p>
 * Usage:
 * <p>
 * ExpOperand n = new ExpParser(formula).parse(); // retrieve parse tree
 */

// Evaluation logic: if the first operator is LT, then new operator
// is higher precedence, and an operand is inserted. If operator is GT
// then it is lower and eval is applied and then operator is reinserted.
// Eval is applied when POP of operator is required, either to
// reinsert new operator, or top of stack.
//
public class ExpParser {

    // input stream
    PushbackReader str_;

    // internal structure for element last parsed
    double currentValue_;
    String currentStringValue_;
    int currentValueType_ = 0; // 0 numeric 1 string
    /**
     * Remembered so that '-' after a value or ')' is subtraction and otherwise unary minus.
     */
    int previousToken_ = -1;

    public static final int EOL             = 0; // end of line

    public static final int VALUE           = 1; // value
    public static final int OPAR            = 2; // open parenthesis
    public static final int CPAR            = 3; // close parenthesis
    public static final int EXP             = 4; // exponential

    public static final int MULT            = 5; // multiplication
    public static final int DIV             = 6; // division
    public static final int PLUS            = 7; // plus 
    public static final int MINUS           = 8; // minus

    public static final int AND             = 9; // logical and
    public static final int OR              = 10;// logical or

    public static final int NOT             = 11;// logical negation

    public static final int EQUAL           = 12;
    public static final int DIFF            = 13;
    public static final int GT              = 14;
    public static final int LT              = 15;
    public static final int GE              = 16;
    public static final int LE              = 17;
    public static final int UMINUS          = 18;

    // operand and operator stack
    Stack stack_ = new Stack();

    /** create the expression parser for this formula */
    public ExpParser(String s) {
        // A null or blank formula leaves the reader null, and buildFormula then returns null.
        if (s == null || s.trim().length() < 1)
            str_ = null;
        else
            str_ = new PushbackReader(new StringReader(s));
    }

    /** builds the parse tree, reducing the stack down to minsize */
    public ExpOperand buildFormula(int minsize) throws Exception {
        if (str_ == null) return null; // no parsing

        int tok;
        int preccrt = -1;

        tok = -1;
        do {
        
            tok = getToken();

            // A ')' ends the current nested call; EOL ends the top level.
            if (tok == EOL || tok == CPAR) {
                break;
            }

            if (tok == OPAR) {
                // The nested call reduces only its own items, one past the current size, and its
                // subtree is pushed as a single operand.
                stack_.push(buildFormula(stack_.size() + 1));
                continue;
            }

            // count on precedence here: the operators on the stack
            // bind ever tighter towards the top, and preccrt is that
            // of the top one. A new operator that binds no tighter
            // reduces the top operator, then each one below that
            // binds at least as tightly, and is pushed after them

            if (tok != VALUE && getPrecedence(tok) <= preccrt) {
                try {
                  // every operator below that binds at least as tightly is reduced, not the top one only
                  do {
                    ExpOperand opright = toOperand(stack_.pop());

                    int operator = toOperator(stack_.pop());
                    ExpOperand opleft = null;
                    if (! isUnary(operator)) {
                        opleft = toOperand(stack_.pop());
                    }

                    stack_.push(new ExpOperand(operator,
                                               opleft,
                                               opright));
                  } while (stack_.size() > minsize &&
                           getPrecedence(toOperator(stack_.elementAt(stack_.size() - 2))) >= getPrecedence(tok));
                } catch(Exception e) {
                    // Stack.empty() only tests for emptiness and does not clear the stack.
                    stack_.empty();
                    throw new Exception("Parse error during evaluation");
                }
                stack_.push( new Integer(tok) );
                preccrt = getPrecedence(tok);
            } else if (tok == VALUE) {
                if (currentValueType_ == 0)
                    stack_.push(new Double(currentValue_));
                else
                    stack_.push(currentStringValue_);
            } else {
                stack_.push( new Integer(tok) );
                preccrt = getPrecedence(tok);
            }
            
        } while (tok != EOL && tok != CPAR);

        // Remaining operators are applied right to left from the top of the stack.
        while (stack_.size() > minsize) {
            try {
                ExpOperand opright = toOperand(stack_.pop());

                int operator = toOperator(stack_.pop());
                ExpOperand opleft = null;
                if (! isUnary(operator)) {
                    opleft = toOperand(stack_.pop());
                }

                stack_.push(new ExpOperand(operator,
                                           opleft,
                                           opright));
            } catch(Exception e) {
                stack_.empty();
                throw new Exception("Parse error during evaluation");
            }
        }

        try {
            return toOperand(stack_.pop());
        } catch(Exception e) {
            stack_.empty();
            throw new Exception("Parse error during evaluation");
        }
    }

    public boolean isUnary(int operator) {
        return operator == NOT || operator == UMINUS;
    }

    // gets the next token from the string
    public int getToken() throws IOException {
        int c;

        // skip over spaces
        while ((c=str_.read()) == ' ');

        // end of line is a character reported as eol
        // in case EOL is found we close the stream
        if (c < 0) {
            // The stream is closed at end of input, so a parser instance can parse only once.
            str_.close();
            return EOL;
        }

        int tok;

        if ( c == '^' ) {
            tok =  EXP;

        } else if ( c == '/' ) {
            tok =  DIV;

        } else if ( c == '*' ) {
            tok =  MULT;

        } else if ( c == '(' ) {
            tok =  OPAR;

        } else if ( c == ')' ) {
            tok =  CPAR;

        } else if ( c == '+' ) {
            tok =  PLUS;

        } else if ( c == '#' ) {
            tok =  DIFF;

        } else if ( c == '-' ) {
            // '-' at the start, after an operator, or after '(' is unary.
            tok =  (previousToken_ == VALUE ||
                    previousToken_ == CPAR) ? MINUS : UMINUS;

        } else if ( c == '&' ) {
            // A single '&' or '|' is accepted as well as the doubled form.
            int nextc = str_.read();
            if (nextc == '&') {
                tok =  AND;
            } else {
                str_.unread(nextc);
                tok =  AND;
            }

        } else if ( c == '|' ) {
            int nextc = str_.read();
            if (nextc == '|') {
                tok =  OR;
            } else {
                str_.unread(nextc);
                tok =  OR;
            }

        } else if ( c == '=' ) {
            int nextc = str_.read();
            if (nextc == '=') {
                tok =  EQUAL;
            } else {
                str_.unread(nextc);
                tok =  EQUAL;
            }

        } else if ( c == '!' ) {
            int nextc = str_.read();
            if (nextc == '=') {
                tok =  DIFF;
            } else {
                str_.unread(nextc);
                tok =  NOT;
            }

        } else if ( c == '>' ) {
            int nextc = str_.read();
            if (nextc == '=') {
                tok =  GE;
            } else {
                str_.unread(nextc);
                tok =  GT;
            }

        } else if ( c == '<' ) {
            int nextc = str_.read();
            if (nextc == '=') {
                tok =  LE;
            } else {
                str_.unread(nextc);
                tok =  LT;
            }

        } else {
            // string or numeric value
            StringBuffer sb = new StringBuffer();
            sb.append((char)c);

            // A value runs up to the next operator character; one that begins with a quote runs
            // to its closing quote first, so a quoted string can contain operator characters.
            boolean quoted = (c == '\'');
            while (!isOperatorChar(c = str_.read()) || (quoted && c >= 0)) {
                sb.append((char)c);
                if (c == '\'') quoted = false;
            }

            // The character ending the value is pushed back so it is read as the next token; at
            // end of input nothing is pushed back.
            if (c >= 0) str_.unread(c);

            String s = sb.toString().trim();
            try {
                // Text that parses as a number is numeric; otherwise it is a string, with
                // surrounding single quotes removed when both are present.
                currentValue_ = Double.parseDouble(s);
                currentValueType_ = 0;
            } catch(NumberFormatException e) {
                int lastpos = s.length()-1;
                if (s.charAt(0) == '\'' && s.charAt(lastpos) == '\'')
                    s = s.substring(1, lastpos);
                currentStringValue_ = s;
                currentValueType_ = 1;
            }

            tok = VALUE;
        }

        previousToken_ = tok;
        return tok;
    }

    boolean isOperatorChar(int c) {
        // -1 counts as an operator character so the value loop stops at end of input.
        if (c == -1) return true;  // to return -1 if no more chars in stream
        return "+*-/^()&|!=><#".indexOf((char)c) >= 0;
    }

    // obtains operation code
    public int toOperator(Object o) {
        return ((Integer)o).intValue();
    }

    // obtains an operand
    public ExpOperand toOperand(Object o) {
        if (o instanceof Double)
            return new ExpOperand( (Double)o );
        else if (o instanceof String)
            return new ExpOperand( (String)o );
        else
            return (ExpOperand)o;
    }

    public int getPrecedence(int op) {
        switch (op) {
        // NOT and UMINUS bind tightest, then ^, * /, + -, comparisons, and AND above OR.
        case UMINUS :   return 14;

        case EXP    :   return 13;

        case MULT   :
        case DIV    :   return 12;

        case PLUS   :
        case MINUS  :   return 11;

        case AND    :   return 2;
        case OR     :   return 1;
        case NOT    :   return 15;

        case EQUAL  :
        case DIFF   :
        case GT     :
        case LT     :
        case GE     :
        case LE     :   return 10;
        // Tokens without a listed precedence, including ')' and EOL, return 0.
        default     :   return 0;
        }
    }

    /////// Utility methods

    public static String opString(int op) {
        switch(op) {
        case MULT    : return "*";
        case DIV     : return "/";
        case EXP     : return "^";
        case PLUS    : return "+";
        case MINUS   : return "-";
        case AND     : return "&&";
        case OR      : return "||";
        case EQUAL   : return "==";
        // DIFF is printed as '#', one of its two input spellings.
        case DIFF    : return "#";
        case GT      : return ">";
        case LT      : return "<";
        case GE      : return ">=";
        case LE      : return "<=";
        case NOT     : return "!";
        case UMINUS  : return "-";

        };
        return "?";
    }

    /////// Main entry points 

    /** parses the formula, throws exception if errors */
    public ExpOperand parse() throws Exception {
        // A minsize of 1 reduces the whole stack to a single tree.
        return buildFormula(1);
    }

    // Some preliminary tests to see how the engine behaves

    public static void main(String args[]) throws Exception {
        BufferedReader r;
        if (args.length > 0)
            r = new BufferedReader(new FileReader(args[0]));
        else
            r = new BufferedReader(new InputStreamReader(System.in));

        String s;

        while ((s=r.readLine()) != null) {
            System.out.print("INPUT: " + s);

            ExpParser p = new ExpParser(s);
            // A blank line yields a null tree, which prints as "null" and evaluates to 0.
            ExpOperand e = p.parse();

            System.out.print(" PARSE TREE: " + 
                             ((e == null) ? "null": e.toString()));

            ExpEval ev = new ExpEval();
            System.out.println(" EVAL: " + ev.eval(e));
        }
    }
}
