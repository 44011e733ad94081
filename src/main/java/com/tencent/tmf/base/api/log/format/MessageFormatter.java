/*
 * Builds a message by finding each placeholder from left to right. For each one it appends the
 * literal text before it, then the matching argument. The result is wrapped in a FormattingTuple.
 */
package com.tencent.tmf.base.api.log.format;

/**
 * Fills each "{}" of a pattern with the next argument, in order.
 */
public final class MessageFormatter {

    private MessageFormatter() {
    }

    public static FormattingTuple format(String pattern, Object arg) {
        return arrayFormat(pattern, new Object[]{arg});
    }

    public static FormattingTuple format(String pattern, Object arg1, Object arg2) {
        return arrayFormat(pattern, new Object[]{arg1, arg2});
    }

    public static FormattingTuple arrayFormat(String pattern, Object[] args) {
        // A null pattern or a null argument array returns the pattern unchanged, which may itself
        // be null.
        if (pattern == null || args == null) {
            return new FormattingTuple(pattern);
        }
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int at;
        // Stops when either the arguments or the placeholders run out. Extra arguments are dropped
        // and extra placeholders stay as written; for example, "a{}b{}" with the one argument 7
        // gives "a7b{}".
        for (int i = 0; i < args.length && (at = pattern.indexOf("{}", from)) >= 0; i++) {
            sb.append(pattern, from, at).append(args[i]);
            from = at + 2;
        }
        return new FormattingTuple(sb.append(pattern.substring(from)).toString());
    }

    public static final class FormattingTuple {
        private final String message;

        FormattingTuple(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
