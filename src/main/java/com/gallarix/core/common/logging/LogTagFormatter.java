/*
 * Builds a caller tag of the form "[threadId] ClassName#method" by reading a fixed frame of the
 * current thread's stack. prefixWithCallerTag puts that tag in front of a message.
 */
package com.gallarix.core.common.logging;

import org.apache.commons.lang3.StringUtils;

public class LogTagFormatter {

    public static String prefixWithCallerTag(String message) {
        final StringBuilder sb = new StringBuilder();
        final String callerTag = getCallerTag();

        sb.append(callerTag).append(" - ").append(message);

        return sb.toString();
    }

    public static String getCallerTag() {
        final StringBuilder msg = new StringBuilder();
        final Thread ct = Thread.currentThread();
        final StackTraceElement[] stack = ct.getStackTrace();

        // see if we have enough elements in the stack
        if (stack.length > 6) {
            // Frame 6 is read at a fixed depth below this method. If that frame belongs to
            // LogFacade, frame 7 is used instead to skip the one extra facade call.
            StackTraceElement element = stack[6];
            String className = element.getClassName();

            // skip the logging facade frame to reach the actual caller
            if (StringUtils.isNotEmpty(className) && className.endsWith(LogFacade.class.getSimpleName())) {
                element = stack[7];
                className = element.getClassName();
            }

            // lastIndexOf returns -1 for an unqualified name, so +1 keeps the whole name; e.g.
            // com.a.Foo gives Foo.
            final String shortName = className.substring(className.lastIndexOf(".") + 1);

            msg.append("[").append(ct.getId()).append("] ").append(shortName).append("#").append(element.getMethodName());
            return msg.toString();
        }

        // With seven or fewer frames the tag is empty, so prefixWithCallerTag yields " - message".
        return "";
    }
}
